/*
 * Makes Observable's protected setChanged public, because notifyObservers sends nothing unless it
 * was called first.
 */
package com.g6677.spread.observer;

import java.util.Observable;

public class ShareObserverable extends Observable {

	public void setHasChanged(){
		setChanged();
	}
}
