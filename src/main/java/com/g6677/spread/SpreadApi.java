/*
 * Runs one shared instance that sends HTTP requests to a remote server and handles their replies:
 * a start request with follow-ups, and reward-list, reward-upload and reward-check requests. Each
 * request builds a new NetService with this object as its delegate and keeps it in a field, and
 * didReceiveResponse picks a handler by comparing the calling service with those fields by
 * reference. Handlers fill shared state (updateDO, normalAlertDO, selectedRewardDO and several
 * flags) that callers read through getters or receive through observers and the context's
 * callbacks. A context must be set through startSpread or changeContext before any request, and
 * the reward paths cast that context to SpreadRewardUnlockInterface.
 */
package com.g6677.spread;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.g6677.spread.constance.Constance;
import com.g6677.spread.data.GSpreadRewardDownloadDO;
import com.g6677.spread.data.LocalDisplayAppDO;
import com.g6677.spread.data.NormalAlertDO;
import com.g6677.spread.data.RewardSelectedAppInfoDO;
import com.g6677.spread.data.UpdateDO;
import com.g6677.spread.observer.NormalAlertObserver;
import com.g6677.spread.observer.UpdateAlertObserver;
import com.g6677.spread.service.NetService;
import com.g6677.spread.service.NetServiceDelegate;
import com.g6677.spread.service.PubShareService;
import com.g6677.spread.util.SpreadUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements NetServiceDelegate so that every NetService created here reports back to the single
 * shared instance.
 */
public class SpreadApi implements NetServiceDelegate{

	/**
	 * Set false when a reward list request starts or is cancelled. Set true once that request
	 * ends, through a reply, a non-success status or a failure, even when no app was chosen.
	 */
	private boolean preparedForRewardDownload = false;
	/**
	 * Written only by the reward check reply, where "rewardOn" equal to 1 gives true, or through
	 * the setter.
	 */
	private boolean shouldShowRewardInfo = false;
	public boolean isPreparedForRewardDownload() {
		return preparedForRewardDownload;
	}

	public void setPreparedForRewardDownload(boolean preparedForRewardDownload) {
		this.preparedForRewardDownload = preparedForRewardDownload;
	}
	public boolean isShouldShowRewardInfo() {
		return shouldShowRewardInfo;
	}

	public void setShouldShowRewardInfo(boolean shouldShowRewardInfo) {
		this.shouldShowRewardInfo = shouldShowRewardInfo;
	}
	/**
	 * Last array passed to generateNormaAppAlert, kept so showNormalAlertAgain can redo the
	 * weighted pick without a new request.
	 */
	private JSONArray normalDicList = null;

	private static SpreadApi INSTANCE = null;

	/**
	 * Used for every SpreadUtil call and for starting activities. The reward paths cast it to
	 * SpreadRewardUnlockInterface, so a context that lacks that interface throws
	 * ClassCastException there.
	 */
	private Context globalCtx;

	public Context getGlobalCtx() {
		return globalCtx;
	}

	public void setGlobalCtx(Context globalCtx) {
		this.globalCtx = globalCtx;
	}

	/**
	 * Ids sent in the most recent upload request; the upload reply uses them to drop the matching
	 * stored entries and then sets this to null.
	 */
	private List<String> rewardUploadAppIDList;
	private UpdateDO updateDO;
	private NormalAlertDO normalAlertDO;
	/**
	 * Set true after a start reply has been parsed; the code here never resets it.
	 */
	private boolean preparedToShowAlert;
	/**
	 * These two flags stop the startApp and adsView requests from being resent after a later
	 * successful start reply in the same process.
	 */
	private boolean didReceiveDlResponse;
	private boolean didReceiveLocalInfoResponse;
	public NormalAlertDO getNormalAlertDO() {
		return normalAlertDO;
	}

	public boolean isPreparedToShowAlert() {
		return preparedToShowAlert;
	}

	/**
	 * Get the update alert info.
	 * @return update alert info.
	 */
	public UpdateDO getUpdateDO() {
		return updateDO;
	}

	public void setUpdateDO(UpdateDO updateDO) {
		this.updateDO = updateDO;
	}

	private NormalAlertObserver normalAlertObserver;
	private UpdateAlertObserver updateAlertObserver;
	/**
	 * Each field holds the latest NetService of its kind. A reply from an older, replaced instance
	 * matches no field and is ignored.
	 */
	private NetService commonService;
	private NetService localInfoService;
	private NetService dlSuccessService;
	private NetService rewardListService;
	private NetService rewardUploadService;
	private NetService rewardCheckService;

	private GSpreadRewardDownloadDO selectedRewardDO;

	private SpreadApi(){}
	/**
	 * Lazily creates the single instance; synchronized so concurrent first calls cannot create
	 * two.
	 */
	public static synchronized SpreadApi getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new SpreadApi();
		}

		return INSTANCE;
	}

	/**
	 * Change the context of the lib.
	 * @param ctx The new context.
	 */
	public static void changeContext(Context ctx) {
		SpreadApi gsManager = getInstance();
		// Only swaps the context; no request is sent.
		gsManager.globalCtx = ctx;
	}

	/**
	 * Start the lib.
	 * @param ctx The context for the lib.
	 */
	public static void startSpread(Context ctx) {
		SpreadApi gsManager = getInstance();
		// The context is stored before startRequest because that method and the requests it sends
		// read globalCtx.
		gsManager.globalCtx = ctx;
		gsManager.startRequest();
	}

	/**
	 * Show the normal app download alert.
	 */
	public static void showNormalAlert() {
		SpreadApi gsManager = getInstance();
		// A new observer each time, shown with whatever context was last set.
		gsManager.normalAlertObserver = new NormalAlertObserver();
		gsManager.normalAlertObserver.showAlert(gsManager.globalCtx);
	}

	/**
	 * Show the normal app download alert.
	 */
	public static void showNormalAlert(String commonTrackerID, String uniqueTrackID) {
		SpreadApi gsManager = getInstance();
		gsManager.normalAlertObserver = new NormalAlertObserver();
		gsManager.normalAlertObserver.setCommonTrackerID(commonTrackerID);
		gsManager.normalAlertObserver.setUniqueTrackID(uniqueTrackID);
		gsManager.normalAlertObserver.showAlert(gsManager.globalCtx);
	}

	/**
	 * Show the normal app download alert again.
	 */
	public static void showNormalAlertAgain(Context ctx) {
		SpreadApi gsManager = getInstance();
		// Does nothing until a start reply has supplied a normal alert list.
		if (gsManager.normalDicList != null) {
			try {
				// Re-filters installed apps and redoes the random pick, so normalAlertDO may
				// change or become null.
				gsManager.generateNormaAppAlert(gsManager.normalDicList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			gsManager.normalAlertObserver = new NormalAlertObserver();
			// Shows with the given ctx; globalCtx is not updated.
			gsManager.normalAlertObserver.showAlert(ctx);
		}
	}

	/**
	 * Show the update alert.
	 */
	public static void showUpdateAlert() {
		SpreadApi gsManager = getInstance();
		gsManager.updateAlertObserver = new UpdateAlertObserver();
		gsManager.updateAlertObserver.showAlert(gsManager.globalCtx);
	}

	/**
	 * Start the GSpread request.
	 */
	public void startRequest() {
		// The start count is saved only on the primary URL attempt, so the backup retry in
		// didFailToReceiveResponse does not count the same start twice.
		if (!PubShareService.getInstance().isShoudUseBackupUrl()) {
			SpreadUtil.countAndSaveStartTimes(globalCtx);
		}
		sendEveryTimeStartRequest();
		// The reward check is also resent when the backup retry calls startRequest.
		sendRewardDownloadCheckStatusRequest();
	}

	private void startAdditionalRequest() {
		// Called from didReceiveResponse before the start reply is parsed, so these follow-ups go
		// out even if that parsing later throws.
		if (SpreadUtil.isAppFirstStarted(globalCtx)) {
			if (!didReceiveDlResponse) {
				sendDownloadSuccessRequest();
			}
		}

		List<LocalDisplayAppDO> localInfoList = SpreadUtil.getLocalAppInfoList(globalCtx);
		// The adsView report is sent only when stored display records exist.
		if (localInfoList != null && localInfoList.size() > 0) {
			if (!didReceiveLocalInfoResponse) {
				sendLocalDisplayInfoRequest(localInfoList);
			}
		}
	}
	/**
	 * Send the every time start api request.
	 */
	private void sendEveryTimeStartRequest() {
		commonService = new NetService();
		commonService.setDelegate(this);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "start");
		params.put("startTimes", SpreadUtil.getStartTimes(globalCtx));
		String requestUrl = NetService.appendUrlWithParams(NetService.getCommonRequestStringComponent(globalCtx), params);
		commonService.sendHttpRequest(requestUrl, Constance.HTTP_RQUEST_TIME_OUT_INTERVAL);
	}

	/**
	 * Send the download success api request.
	 */
	private void sendDownloadSuccessRequest() {
		dlSuccessService = new NetService();
		dlSuccessService.setDelegate(this);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "startApp");
		String requestUrl = NetService.appendUrlWithParams(NetService.getCommonRequestStringComponent(globalCtx), params);
		dlSuccessService.sendHttpRequest(requestUrl, Constance.HTTP_RQUEST_TIME_OUT_INTERVAL);
	}

	/**
	 * Send the local appinfo display record api request.
	 */
	private void sendLocalDisplayInfoRequest(List<LocalDisplayAppDO> infoList) {
		localInfoService = new NetService();
		localInfoService.setDelegate(this);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "adsView");
		StringBuffer appIds = new StringBuffer("");
		StringBuffer beginTimes = new StringBuffer("");
		StringBuffer showTimes = new StringBuffer("");
		StringBuffer showType = new StringBuffer("");
		// Builds four comma-joined lists in the same order, so position i in each belongs to one
		// record. Example: A(begin 10, times 2, type 1) and B(20, 3, 2) give viewAppId "A,B",
		// viewBeginTime "10,20", viewShowTimes "2,3" and viewShowTypes "1,2".
		for (int i = 0; i < infoList.size(); i++) {
			LocalDisplayAppDO appDO = infoList.get(i);
			if (i == 0) {
				appIds.append(appDO.getAppID());
				beginTimes.append(appDO.getBeginTime());
				showTimes.append(appDO.getShowTimes());
				showType.append(appDO.getShowType());
			} else {
				appIds.append(",");
				appIds.append(appDO.getAppID());
				beginTimes.append(",");
				beginTimes.append(appDO.getBeginTime());
				showTimes.append(",");
				showTimes.append(appDO.getShowTimes());
				showType.append(",");
				showType.append(appDO.getShowType());
			}
		}
		params.put("viewAppId", appIds.toString());
		params.put("viewBeginTime", beginTimes.toString());
		params.put("viewShowTimes", showTimes.toString());
		params.put("viewShowTypes", showType.toString());
		String requestUrl = NetService.appendUrlWithParams(NetService.getCommonRequestStringComponent(globalCtx), params);
		localInfoService.sendHttpRequest(requestUrl, Constance.HTTP_RQUEST_TIME_OUT_INTERVAL);
	}

	/**
	 * Send reward download request.
	 */
	public void sendRewardDownloadGetAppListRequest(String dollar) {
		// The old choice and the ready flag are cleared first, so a caller polling
		// isPreparedForRewardDownload waits for this request.
		selectedRewardDO = null;
		preparedForRewardDownload = false;
		rewardListService = new NetService();
		rewardListService.setDelegate(this);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "unlockDollar");
		params.put("dollar", dollar);
		String requestUrl = NetService.appendUrlWithParams(NetService.getRewardCommonRequestStringComponent(globalCtx), params);
		rewardListService.sendHttpRequest(requestUrl, Constance.HTTP_RQUEST_TIME_OUT_INTERVAL);
	}

	public void cancleRewardDownloadGetAppListRequest() {
		// Only acts if a list request was ever created. It resets state, but no
		// didReceiveRewardResponse callback is sent for the cancelled request.
		if (rewardListService != null) {
			rewardListService.cancel();
			selectedRewardDO = null;
			preparedForRewardDownload = false;
		}
	}
	/**
	 * Send reward download success request.
	 */
	public void sendRewardDownloadSuccessRequest() {
		// Stored selections are keyed by the caller's key. For each whose app is now installed,
		// the context is told through rewardUnlockSuccess before anything is uploaded. Entries are
		// removed only by a successful upload reply, so after a failed upload the next call
		// reports them again.
		HashMap<String, RewardSelectedAppInfoDO> infoMap = SpreadUtil.getSelectedRewardAppInfoDic(globalCtx);
		rewardUploadAppIDList = new ArrayList<String>();
		for (String infoKey : infoMap.keySet()) {
			RewardSelectedAppInfoDO infoDO = infoMap.get(infoKey);
			if (infoDO.getAppID() != null) {
				if (SpreadUtil.checkApkExist(globalCtx, infoDO.getAppID())) {
					rewardUploadAppIDList.add(infoDO.getAppID());
					SpreadRewardUnlockInterface unlockInterface = (SpreadRewardUnlockInterface)globalCtx;
					unlockInterface.rewardUnlockSuccess(infoKey, infoDO.getUnlockType());
				}
			}
		}
		// No request goes out when nothing is installed; rewardUploadAppIDList is then left empty.
		if (rewardUploadAppIDList.size() > 0) {

			// Writes a bracketed list of single-quoted ids, with a comma after each entry except
			// the last: ids a and b give ['a','b'].
			StringBuffer appIDs = new StringBuffer("[");
			int i = 0;
			for (String appID : rewardUploadAppIDList) {
				appIDs.append("'");
				appIDs.append(appID);
				appIDs.append("'");
				i++;
				if (i != rewardUploadAppIDList.size()) {
					appIDs.append(",");
				}
			}
			appIDs.append("]");

			rewardUploadService = new NetService();
			rewardUploadService.setDelegate(this);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("action", "saveUserAppIn");
			params.put("installDeviceType", SpreadUtil.getDeviceType());
			params.put("installAppId", appIDs.toString());
			String requestUrl = NetService.appendUrlWithParams(NetService.getRewardUploadCommonRequestStringComponent(globalCtx), params);
			rewardUploadService.sendHttpRequest(requestUrl, Constance.HTTP_RQUEST_TIME_OUT_INTERVAL);
		}
	}

	/**
	 * Send reward download check status request.
	 */
	public void sendRewardDownloadCheckStatusRequest() {
		rewardCheckService = new NetService();
		rewardCheckService.setDelegate(this);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "isOpen");
		String requestUrl = NetService.appendUrlWithParams(NetService.getRewardCheckRequestStringComponent(globalCtx), params);
		rewardCheckService.sendHttpRequest(requestUrl, Constance.HTTP_RQUEST_TIME_OUT_INTERVAL);
	}

	public void saveRewardInfo(String appID, String localUrl, String key, String unlockType) {
		// Reads the whole stored map, adds or replaces the entry under key, and writes it back, so
		// reusing a key overwrites the earlier selection.
		HashMap<String, RewardSelectedAppInfoDO> infoMap = SpreadUtil.getSelectedRewardAppInfoDic(globalCtx);
		RewardSelectedAppInfoDO infoDO = new RewardSelectedAppInfoDO();
		infoDO.setAppID(appID);
		infoDO.setLocalUrl(localUrl);
		infoDO.setUnlockType(unlockType);
		infoMap.put(key, infoDO);
		SpreadUtil.saveSelectedRewardAppInfoDic(infoMap, globalCtx);
	}

	/**
	 * Mark the alerts as ready and notify the observers to display them.
	 */
	private void prepareToShowAlerts() {
		// The flag is set before observers are notified so that any observer reading
		// isPreparedToShowAlert sees true.
		preparedToShowAlert = true;
		PubShareService.getInstance().getObserverable().setHasChanged();
		PubShareService.getInstance().getObserverable().notifyObservers("Display");
	}

	/**
	 * Weighted random pick. nextInt() % totalWeight lies strictly between -totalWeight and
	 * totalWeight; abs and +1 map it into 1..totalWeight. An entry wins when min < r <= max.
	 * Example: weights 3 and 5 give ranges (0,3] and (3,8] with total 8, so r = 4 picks the
	 * second. A weight of 0 makes min equal max, so that entry is never picked. Returns null when
	 * the total is not positive.
	 */
	private NormalAlertDO getNormalAppAlertByPercentFromList(
			ArrayList<NormalAlertDO> list, int totalWeight) {
		if (totalWeight > 0) {
			Random random = new Random();
			int randomNumber = Math.abs(random.nextInt() % totalWeight) + 1;
			for (NormalAlertDO appDO : list) {
				int min = appDO.getMinNumber();
				int max = appDO.getMaxNumber();
				if (randomNumber > min && randomNumber < max + 1) {
					return appDO;
				}
			}
		}
		return null;
	}

	/**
	 * Generate the normal app list info with the json array.
	 * @param list The normal app alert list.
	 * @throws JSONException Occurs when the json can not be build up.
	 */
	private void generateNormaAppAlert(JSONArray list) throws JSONException {
		// The raw array is stored first, so a later reroll can use it even if parsing below
		// throws.
		normalDicList = list;
		ArrayList<NormalAlertDO> normalList = new ArrayList<NormalAlertDO>();
		int weightCount = 0;
		for (int i = 0; i < list.length(); i++) {
			JSONObject jsDO = list.getJSONObject(i);
			NormalAlertDO alertDO = new NormalAlertDO();
			// Entries whose app is already installed, or which name the host app itself, are
			// skipped and add no weight. Entries without appID are not filtered out.
			if (!jsDO.isNull("appID")) {
				alertDO.setAppID(jsDO.getString("appID"));
				if (SpreadUtil.checkApkExist(globalCtx, alertDO.getAppID())) {
					continue;
				}
				if (alertDO.getAppID().equals(SpreadUtil.getAppID(globalCtx))) {
					continue;
				}
			}
			if (!jsDO.isNull("appLocalUrl")) {
				alertDO.setAppLocalUrl(jsDO.getString("appLocalUrl"));
			}
			if (!jsDO.isNull("appName")) {
				alertDO.setAppName(jsDO.getString("appName"));
			}
			if (!jsDO.isNull("appAddress")) {
				alertDO.setAppAddress(jsDO.getString("appAddress"));
			}
			if (!jsDO.isNull("appDesc")) {
				alertDO.setAppDesc(jsDO.getString("appDesc"));
			}
			if (!jsDO.isNull("appVersion")) {
				alertDO.setAppVersion(jsDO.getString("appVersion"));
			}
			if (!jsDO.isNull("appWeight")) {
				alertDO.setAppWeight(jsDO.getString("appWeight"));
			}
			// Cumulative ranges: weights "2" then "3" give [0,2] and [2,5], with a total of 5.
			alertDO.setMinNumber(weightCount);
			// A non-numeric weight throws NumberFormatException, which the catch blocks in
			// didReceiveResponse do not handle.
			weightCount += Integer.parseInt(alertDO.getAppWeight());
			alertDO.setMaxNumber(weightCount);
			normalList.add(alertDO);
		}
		// Becomes null when no entry is eligible or all weights are zero.
		normalAlertDO = getNormalAppAlertByPercentFromList(normalList, weightCount);
	}

	/**
	 * The common service call back, which handled by NetService.
	 * @param netService The common netService.
	 * @param responseContent THe response content when receive response.
	 * @throws JSONException Occurs when construct the json.
	 * @throws ParseException Occurs when parse server time.
	 */
	private void handleCommonServiceWithResponse(NetService netService, String responseContent) throws JSONException, ParseException {
		// getString and getJSONArray throw JSONException when a key is missing, so updateStatus,
		// serverTime and alertList are all required.
		JSONObject rootObj = new JSONObject(responseContent);
		//Update alert.
		String versionStatus = rootObj.getString("updateStatus");
		boolean needUpdate = false;
		if (versionStatus != null) {
			int vStatus = Integer.parseInt(versionStatus);
			if (vStatus == 1) {
				needUpdate = true;
			} else {
				needUpdate = false;
			}
		}
		// Only a status of 1 stores update info. Any other value leaves the previous updateDO in
		// place.
		if (needUpdate) {
			UpdateDO upDO = new UpdateDO();
			upDO.setUpdateVersion(rootObj.getString("updateVersion"));
			upDO.setUpdateDesc(rootObj.getString("updateVerDesc"));
			upDO.setUpdateAddress(rootObj.getString("updateAppUrl"));
			setUpdateDO(upDO);
		}
		//Time for server.
		String timeStr = rootObj.getString("serverTime");
		SpreadUtil.saveServerTime(timeStr);
		//Normal app list.
		JSONArray alertArray = rootObj.getJSONArray("alertList");
		// Only entries with alertType 1 are used. If several have that type, the last one decides
		// normalDicList and normalAlertDO.
		for (int i = 0; i < alertArray.length(); i++) {
			JSONObject alertJSDO = alertArray.getJSONObject(i);
			String alertTypeStr = alertJSDO.getString("alertType");
			int alertType = -1;
			if (alertTypeStr != null) {
				alertType = Integer.parseInt(alertTypeStr);
			}
			JSONArray alertList = alertJSDO.getJSONArray("appList");
			switch (alertType) {
			case 1:
				generateNormaAppAlert(alertList);
				break;
			default:
				break;
			}
		}

		// Reached only when all parsing succeeded; on a JSONException the observers are not
		// notified.
		prepareToShowAlerts();
	}

	/**
	 * The download success service call back, which handled by NetService.
	 * @param netService The download success netService.
	 * @param responseContent THe response content when receive response.
	 */
	private void handleDlServiceWithResponse(NetService netService, String responseContent) {
		// The reply body is ignored; receiving it clears the first-start mark so later starts do
		// not send startApp.
		didReceiveDlResponse = true;
		SpreadUtil.setIsAppFirstStart(false, globalCtx);
	}

	/**
	 * Remove the stored app display info that does not belong to the current start times.
	 */
	private void removePreviousAppInfo() {
		// Keeps only records whose start count equals the current one. Removal runs in a second
		// pass so the list is not changed while the first loop iterates over it.
		List<LocalDisplayAppDO> infoList = SpreadUtil.getLocalAppInfoList(globalCtx);
		List<LocalDisplayAppDO> removeList = new ArrayList<LocalDisplayAppDO>();
		for (LocalDisplayAppDO infoDO : infoList) {
			if (!infoDO.getAppStartTimes().equals(SpreadUtil.getStartTimes(globalCtx))) {
				removeList.add(infoDO);
			}
		}
		for (LocalDisplayAppDO infoDO : removeList) {
			if (infoList.contains(infoDO)) {
				infoList.remove(infoDO);
			}
		}
		SpreadUtil.saveLocalAppInfoList(infoList, globalCtx);
	}

	/**
	 * The local app display info service call back, which handled by NetService.
	 * @param netService The service. 
	 * @param responseContent The service response content.
	 */
	private void handleLocalInfoServiceWithResponse(NetService netService, String responseContent) {
		didReceiveLocalInfoResponse = true;
		removePreviousAppInfo();
	}

	/**
	 * Same scheme as getNormalAppAlertByPercentFromList, reading each range from the nested
	 * NormalAlertDO.
	 */
	private GSpreadRewardDownloadDO getRewardDownloadByPercentFromListWithTotalWeight(List<GSpreadRewardDownloadDO> appList, int totalWeight) {
		if (totalWeight > 0) {
			Random random = new Random();
			int randomNumber = Math.abs(random.nextInt() % totalWeight) + 1;
			for (GSpreadRewardDownloadDO appDO : appList) {
				int min = appDO.getNormalDO().getMinNumber();
				int max = appDO.getNormalDO().getMaxNumber();
				if (randomNumber > min && randomNumber < max + 1) {
					return appDO;
				}
			}
		}
		return null;
	}

	/**
	 * Generate reward download app alert from json array.
	 * @param appDicList The download app list.
	 * @param installedAppDicList The installed app id list.
	 * @throws JSONException Occurs when the json can not be read.
	 */
	private void generateRewardDownloadAppAlert(JSONArray appDicList, JSONArray installedAppDicList) throws JSONException {
		// A candidate is dropped if it is installed on the device, is the host app, appears in the
		// server's installAppList, or is already among the locally stored selections. The rest get
		// cumulative weight ranges.
		List<GSpreadRewardDownloadDO> appList = new ArrayList<GSpreadRewardDownloadDO>();

		List<String> installedList = new ArrayList<String>();
		HashMap<String, RewardSelectedAppInfoDO> downloadingAppDic = SpreadUtil.getSelectedRewardAppInfoDic(globalCtx);
		for (int i = 0; i < installedAppDicList.length(); i++) {
			JSONObject jsDO = installedAppDicList.getJSONObject(i);
			if (!jsDO.isNull("appID")) {
				installedList.add(jsDO.getString("appID"));
			}
		}

		int totalWeight = 0;

		for (int i = 0; i < appDicList.length(); i++) {
			JSONObject jsDO = appDicList.getJSONObject(i);
			GSpreadRewardDownloadDO rewardAppDO = new GSpreadRewardDownloadDO();
			NormalAlertDO appDO = new NormalAlertDO();
			if (!jsDO.isNull("appLocalUrl")) {
				appDO.setAppLocalUrl(jsDO.getString("appLocalUrl"));
			}
			if (!jsDO.isNull("appID")) {
				appDO.setAppID(jsDO.getString("appID"));
			}

			if (SpreadUtil.checkApkExist(globalCtx, appDO.getAppID())) {
				continue;
			}

			if (appDO.getAppID().equals(SpreadUtil.getAppID(globalCtx))) {
				continue;
			}
			boolean hasInstalled = false;
			for (String installedID : installedList) {
				if (appDO.getAppID().equals(installedID)) {
					hasInstalled = true;
					break;
				}
			}

			if (downloadingAppDic != null) {
				for (String infoKey : downloadingAppDic.keySet()) {
					RewardSelectedAppInfoDO infoDO = downloadingAppDic.get(infoKey);
					if (infoDO.getAppID().equals(appDO.getAppID())) {
						hasInstalled = true;
						break;
					}
				}
			}

			if (!hasInstalled) {
				if (!jsDO.isNull("appName")) {
					appDO.setAppName(jsDO.getString("appName"));
				}
				if (!jsDO.isNull("appDesc")) {
					appDO.setAppDesc(jsDO.getString("appDesc"));
				}
				if (!jsDO.isNull("appAddress")) {
					appDO.setAppAddress(jsDO.getString("appAddress"));
				}
				if (!jsDO.isNull("appWeight")) {
					appDO.setAppWeight(jsDO.getString("appWeight"));
					// The nested alert info and its weight range are attached only when appWeight
					// is present.
					rewardAppDO.setNormalDO(appDO);
					appDO.setMinNumber(totalWeight);
					totalWeight += Integer.parseInt(appDO.getAppWeight());
					appDO.setMaxNumber(totalWeight);
				}
				if (!jsDO.isNull("smallIconUrl")) {
					rewardAppDO.setSmallIconUrl(jsDO.getString("smallIconUrl"));
				}
				appList.add(rewardAppDO);
			}
		}
		// Null when nothing is eligible.
		selectedRewardDO = getRewardDownloadByPercentFromListWithTotalWeight(appList, totalWeight);

		// The flag is set and the context called even when no app was chosen, so the caller always
		// gets an answer.
		preparedForRewardDownload = true;
		SpreadRewardUnlockInterface unlockInterface = (SpreadRewardUnlockInterface)globalCtx;
		unlockInterface.didReceiveRewardResponse(selectedRewardDO);
	}

	public void openRewardUrl(String url, String appID, String appLocalUrl, String key, String unlockType) throws ActivityNotFoundException {
		// The selection is saved before the store is opened, so it stays stored even if
		// startActivity throws.
		saveRewardInfo(appID, appLocalUrl, key, unlockType);
		if (!url.startsWith("market://details?id=")) {
			url = "market://details?id=" + appID;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		globalCtx.startActivity(intent);
	}
	/**
	 * The reward download app list service call back, which handled by NetService.
	 * @param netService The service. 
	 * @param responseContent The service response content.
	 * @throws JSONException Occurs when construct the json.
	 */
	private void handleRewardDownloadAppListServiceWithResponse(NetService netService, String responseContent) throws JSONException {

		// Both appList and installAppList are required; a missing one throws and the failure path
		// answers the caller.
		JSONObject rootObj = new JSONObject(responseContent);
		JSONArray appDicList = rootObj.getJSONArray("appList");
		JSONArray installedAppDicList = rootObj.getJSONArray("installAppList");

		generateRewardDownloadAppAlert(appDicList, installedAppDicList);
	}

	/**
	 * The reward upload app service call back, which handled by NetService.
	 * @param netService The service. 
	 * @param responseContent The service response content.
	 */
	private void handleRewardUploadServiceWithResponse(NetService netService, String responseContent) {
		HashMap<String, RewardSelectedAppInfoDO> infoMap = SpreadUtil.getSelectedRewardAppInfoDic(globalCtx);
		List<String> tempList = new ArrayList<String>();
		// Keys are gathered first and removed afterward, so the map is not changed while its
		// keySet is being iterated.
		for (String infoKey : infoMap.keySet()) {
			RewardSelectedAppInfoDO infoDO = infoMap.get(infoKey);
			if (infoDO.getAppID() != null) {
				for (String rewardAppID : rewardUploadAppIDList) {
					if (rewardAppID.equals(infoDO.getAppID())) {
						tempList.add(infoKey);
						break;
					}
				}
			}
		}
		for (String key : tempList) {
			infoMap.remove(key);
		}
		SpreadUtil.saveSelectedRewardAppInfoDic(infoMap, globalCtx);
		rewardUploadAppIDList = null;
	}

	/**
	 * The reward check service call back, which handled by NetService.
	 * @param netService The service. 
	 * @param responseContent The service response content.
	 */
	private void handleRewardCheckServiceWithResponse(NetService netService, String responseContent) throws JSONException {
		JSONObject rootObj = new JSONObject(responseContent);
		String isOpenStr = rootObj.getString("rewardOn");
		// Any value other than 1 turns the reward info off.
		if (isOpenStr != null) {
			shouldShowRewardInfo = Integer.parseInt(isOpenStr) == 1;
		}
	}

	@Override
	public void didReceiveResponse(String responseContent, NetService netService) {
		try {
			// Every reply must carry "status", and only 1 counts as success.
			JSONObject jsonObj = new JSONObject(responseContent);
			boolean status = false;
			String statusStr = jsonObj.getString("status");
			if (statusStr != null) {
				int sStatus = Integer.parseInt(statusStr);
				status = sStatus == 1;
			}
			if (!status) {
				// On a non-success status, only the reward list caller is answered, with no app
				// chosen, so it is not left waiting. Other non-success replies are dropped.
				if (netService == rewardListService) {
					selectedRewardDO = null;
					preparedForRewardDownload = true;
					SpreadRewardUnlockInterface unlockInterface = (SpreadRewardUnlockInterface)globalCtx;
					unlockInterface.didReceiveRewardResponse(selectedRewardDO);
				}
			} else {

				if (netService == commonService) {
					// Follow-up requests go out before the start reply itself is parsed.
					startAdditionalRequest();
					handleCommonServiceWithResponse(netService, responseContent);
				} else if (netService == dlSuccessService) {
					handleDlServiceWithResponse(netService, responseContent);
				} else if (netService == localInfoService) {
					handleLocalInfoServiceWithResponse(netService, responseContent);
				} else if (netService == rewardListService) {
					handleRewardDownloadAppListServiceWithResponse(netService, responseContent);
				} else if (netService == rewardUploadService) {
					handleRewardUploadServiceWithResponse(netService, responseContent);
				} else if (netService == rewardCheckService) {
					handleRewardCheckServiceWithResponse(netService, responseContent);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A parse error on the reward list goes through the failure path so the context still
			// gets its callback; other parse errors are only logged.
			if (netService == rewardListService) {
				didFailToReceiveResponse(e.getMessage(), netService);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void didFailToReceiveResponse(String errorMessage, NetService netService) {
		// The first start failure switches PubShareService to the backup URL and reruns
		// startRequest. Once that flag is set, later failures stop here.
		if (netService == commonService) {
			if (!PubShareService.getInstance().isShoudUseBackupUrl()) {
				PubShareService.getInstance().setShoudUseBackupUrl(true);
				startRequest();
			}
		} else if (netService == rewardListService) {
			selectedRewardDO = null;
			preparedForRewardDownload = true;
			SpreadRewardUnlockInterface unlockInterface = (SpreadRewardUnlockInterface)this.globalCtx;
			unlockInterface.didReceiveRewardResponse(selectedRewardDO);
		} else if (netService == rewardUploadService) {
			SpreadRewardUnlockInterface unlockInterface = (SpreadRewardUnlockInterface)this.globalCtx;
		}
	}

	/**
	 * Left empty; cancleRewardDownloadGetAppListRequest resets its own state directly.
	 */
	@Override
	public void didCancelUrlConnectiong(NetService netService) {

	}

}
