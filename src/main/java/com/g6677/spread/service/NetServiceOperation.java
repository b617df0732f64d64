/*
 * Package-private enum with two values telling a send from a cancel.
 */
package com.g6677.spread.service;

enum NetServiceOperation
{
    NetServiceSend,
    NetServiceCancel
}
