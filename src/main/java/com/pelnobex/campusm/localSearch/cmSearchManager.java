package com.pelnobex.campusm.localSearch;

import android.app.Activity;
import android.content.Context;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.filemanager.FileData;
import com.pelnobex.campusm.filemanager.FileManager;
import com.pelnobex.campusm.filemanager.FolderData;
import com.pelnobex.campusm.object.Alert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class cmSearchManager {

	public static ArrayList<cmSearchResultData> doSearchOnMenuItem(String searchTerm, Activity activity) {
		return doSearchOnMenuItem(searchTerm, activity, null);
	}

	/**
	 * Matches by case-insensitive substring in the UK locale. Entries that are not HashMaps, or
	 * that have excludeFromSearch set to Y in any case, are skipped. An empty term matches every
	 * entry with a non-empty desc. Returns null when activity is null.
	 */
	public static ArrayList<cmSearchResultData> doSearchOnMenuItem(String searchTerm, Activity activity, InterruptHandler interruptHandler) {

		if (activity != null) {
			cmApp app = (cmApp) activity.getApplication();

			ArrayList<cmSearchResultData> dataList = new ArrayList<>();
			for (Object masterSubMenu : app.menu) {
				if (interruptHandler != null && interruptHandler.interrupted) break;

				if (masterSubMenu instanceof HashMap) {
					@SuppressWarnings("unchecked") HashMap<String, String> map = (HashMap<String, String>) masterSubMenu;
					if (map.get("excludeFromSearch") != null && map.get("excludeFromSearch").equalsIgnoreCase("Y")) {
						continue;
					}


					String desc = map.get("desc");
					if (desc != null && !desc.equals("")) {
						if (desc.toLowerCase(Locale.UK).contains(searchTerm.toLowerCase(Locale.UK))) {
							cmSearchResultData data = new cmSearchResultData();


							data.setDesc(map.get("desc"));
							data.setIconURL(map.get("gridImg"));

							// Uses the action from web2Data when it is non-empty. An empty action,
							// a missing action key (getString throws), or unparseable JSON all
							// fall back to the menu code URL.
							if (map.containsKey("web2Data") && map.get("web2Data") != null && map.get("web2Data").length() > 0){
								try {
									JSONObject json = new JSONObject(map.get("web2Data"));


									if (json.getString("action") != null && json.getString("action").length() > 0){
										data.setActions(json.getString("action"));
									}
									else {
										data.setActions("campusm://menu?menucode=" + map.get("code"));
									}

								}
								catch (Exception ex){
									ex.printStackTrace();
									data.setActions("campusm://menu?menucode=" + map.get("code"));
								}
							}
							else {
								data.setActions("campusm://menu?menucode=" + map.get("code"));
							}

							data.setMenuCode(map.get("code"));

							data.setDataType(0);
							dataList.add(data);
						}
					}
				}

			}

			return dataList;
		}

		return null;
	}

	public static String testSuggestions(Context context) {
		cmApp app = (cmApp)context.getApplicationContext();

		return app.dh.getAllWSSuggestions();
	}

	/**
	 * A null context gives null; otherwise the data helper does the matching and applies the
	 * maxCount limit.
	 */
	public static ArrayList<String> getSearchRecommendations(Context context, String profileId, String orgCode, String term, int maxCount) {

		if (context == null) return null;

		cmApp app = (cmApp)context.getApplicationContext();

		return app.dh.getSearchSuggestions(profileId,orgCode, term, maxCount);
	}

	public static void addSearchHistoryTerm(Context context, String profileId, String orgCode, String term) {
		cmApp app = (cmApp)context.getApplicationContext();

		app.dh.insertSearchHistory(profileId,orgCode, term);
	}

	public static ArrayList<String> getSearchHistory(Context context, String profileId, String orgCode, int max) {
		if (context == null) return null;

		cmApp app = (cmApp)context.getApplicationContext();

		return app.dh.getSearchHistory(orgCode,profileId,max);
	}

	public static ArrayList<cmSearchResultData> doSearchOnAlerts(String searchTerm, Activity activity) {
		return doSearchOnAlerts(searchTerm, activity, null);
	}

	/**
	 * An alert matches when the term is in its title or message. The title becomes the
	 * description, the message becomes the detail, and the action selects the alert by code.
	 */
	public static ArrayList<cmSearchResultData> doSearchOnAlerts(String searchTerm, Activity activity, InterruptHandler interruptHandler) {
		if (activity == null) return null;
		cmApp app = (cmApp) activity.getApplication();

		ArrayList<cmSearchResultData> dataList = new ArrayList<>();
		for (Alert alert : app.getAlerts()) {
			if (interruptHandler != null && interruptHandler.interrupted) break;

			String title = alert.getTitle();
			String message = alert.getMessage();

			boolean titleHasTerm = (title != null && title.toLowerCase(Locale.UK).contains(searchTerm.toLowerCase(Locale.UK)));
			boolean messageHasTerm = (message != null && message.toLowerCase(Locale.UK).contains(searchTerm.toLowerCase(Locale.UK)));

			if (titleHasTerm || messageHasTerm) {
				cmSearchResultData data = new cmSearchResultData();
				data.setDesc(title);
				data.setDetail(message);
				data.setActions("campusm://alerts?selectCode=" + alert.getCode());
				data.setDataType(3);

				dataList.add(data);
			}
		}

		return dataList;
	}

	public static ArrayList<cmSearchResultData> doSearchOnLocation(String searchTerm, Activity activity) {
		return doSearchOnLocation(searchTerm, activity, null, false);
	}

	public static ArrayList<cmSearchResultData> doSearchOnLocation(String searchTerm, Activity activity, InterruptHandler interruptHandler, boolean exercutaSearchTermOnly) {
		return doSearchOnLocation(searchTerm, activity,null, interruptHandler,exercutaSearchTermOnly);
	}

	/**
	 * The database query does the matching; the category and the boolean are passed to it as they
	 * are. A null locationCat searches across categories.
	 */
	public static ArrayList<cmSearchResultData> doSearchOnLocation(String searchTerm, Activity activity, String locationCat, InterruptHandler interruptHandler, boolean exercutaSearchTermOnly) {

		if (activity != null) {
			cmApp app = (cmApp) activity.getApplication();

			ArrayList<cmSearchResultData> dataList = new ArrayList<>();

			// Search via the db
			for (Object foundObj : app.dh.searchPositionByProfileId(searchTerm, app.profileId, locationCat,exercutaSearchTermOnly)) {
				if (interruptHandler != null && interruptHandler.interrupted) break;

				// Example: with two or more maps, a position on map "North Campus" in category
				// "Library" gets the subtitle "North Campus, Library". get(0) expects the
				// position's mapCode to find a map.
				int mapsCount = app.dh.getMaps(app.profileId).size();

				@SuppressWarnings("unchecked") HashMap<String, String> position = (HashMap<String, String>) foundObj;


				String desc = position.get("desc");
				String note = position.get("note");
				String locCatDesc = position.get("locCatDesc");

				if (mapsCount > 1) {
					@SuppressWarnings("unchecked") HashMap<String, String> mapItem = (HashMap<String, String>) app.dh.getMaps(app.profileId, position.get("mapCode")).get(0);
					String mapDesc = mapItem.get("desc");
					locCatDesc = mapDesc + ", " + locCatDesc;
				}

				cmSearchResultData data = new cmSearchResultData();

				data.setDesc(desc);
				data.setDetail(note);
				data.setSubTitle(locCatDesc);
				data.setActions("campusm://uniloc?posCode=" + position.get("posCode"));
				// The position code is stored as the menu code, so location results carry posCode
				// in that field.
				data.setMenuCode(position.get("posCode"));
				data.setDataType(2);

				// A section title is set only when searching within one category.
				if (locationCat != null && position.get("locCatDesc") != null) {
					data.setSectionTitle(position.get("locCatDesc"));
				}

				dataList.add(data);
			}

			return dataList;
		}

		return null;
	}

	public static ArrayList<cmSearchResultData> doSearchOnPG(String searchTerm, Activity activity) {
		return doSearchOnPG(searchTerm, activity, null);
	}

	/**
	 * Scans every pocket guide item for the profile and matches the term against the lower-cased
	 * desc and the item content. If interrupted, it returns an empty list rather than a partial
	 * one. The activity is used without a null check.
	 */
	public static ArrayList<cmSearchResultData> doSearchOnPG(String searchTerm, Activity activity, InterruptHandler interruptHandler) {
		cmApp app = (cmApp) activity.getApplication();
		ArrayList<cmSearchResultData> dataList = new ArrayList<>();

		for (Object pgObj : app.dh.getPGItemsFromProfileID(app.profileId)) {
			if (interruptHandler != null && interruptHandler.interrupted) {
				dataList.clear();
				break;
			}

			if (pgObj instanceof HashMap) {
				@SuppressWarnings("unchecked") HashMap<String, String> map = (HashMap<String, String>) pgObj;
				boolean titleHasTerm = false;
				boolean detailHasTerm = false;
				String desc = map.get("desc").toLowerCase(Locale.UK);

				String sectionTitle = "";
				String detailContent = "";
				// detailContent starts as "", so an entry without itemNo always passes the
				// content-or-URL check below. Only an itemNo whose content lookup returns null
				// also needs a url.
				if (map.get("itemNo") != null) {
					sectionTitle = map.get("desc");
					detailContent = app.dh.getContentForItemNo(map.get("itemNo"), app.profileId);
					if (detailContent != null) detailContent = detailContent.toLowerCase(Locale.UK);
				}

				if (desc != null && desc.contains(searchTerm)) {
					titleHasTerm = true;
				}

				if (detailContent != null && detailContent.contains(searchTerm)) {
					detailHasTerm = true;
				}

				if (interruptHandler != null && interruptHandler.interrupted) {
					dataList.clear();
					break;
				}

				if ((titleHasTerm || detailHasTerm) && (detailContent != null || map.get("url") != null)) {
					cmSearchResultData data = new cmSearchResultData();
					// The stored description is the lower-cased form, not the original text.
					data.setDesc(desc);
					// A menu code takes priority; otherwise the action opens the item by itemNo.
					if (map.get("menuCode") != null) {
						data.setActions("campusm://pocketguide?menu_code=" + map.get("menuCode"));
					} else {
						data.setActions("campusm://pocketguide?pg_code=" + map.get("itemNo"));
					}

					data.setDataType(1);

					data.setMenuCode(map.get("menuCode"));
					data.setSectionTitle(sectionTitle);
					// The flag is checked again before adding, so an interrupt during the content
					// lookup still ends with an empty list.
					if (interruptHandler != null && interruptHandler.interrupted) {
						dataList.clear();
						break;
					}
					dataList.add(data);
				}

			}
		}
		return dataList;
	}

	/**
	 * The data helper does the matching. The action is chosen in order: a non-empty itemNo gives
	 * pg_code, otherwise a non-empty url gives openURL, and with neither no action is set. Results
	 * are sorted by numeric menu code before returning.
	 */
	public static ArrayList<cmSearchResultData> doSearchOnPocketGuide(String searchTerm, Activity activity, InterruptHandler interruptHandler) {


		if (activity != null) {
			cmApp app = (cmApp) activity.getApplication();
			String profileId = app.profileId;

			ArrayList<Object> menuList = app.dh.getPocketGuideItems(profileId, searchTerm, null);

			ArrayList<cmSearchResultData> dataList = new ArrayList<>();
			for (Object m : menuList) {
				if (interruptHandler != null && interruptHandler.interrupted) {
					break;
				}

				@SuppressWarnings("unchecked") HashMap<String, String> mapItem = (HashMap<String, String>) m;
				cmSearchResultData data = new cmSearchResultData();
				data.setDataType(1);
				String menuCode = mapItem.get("menuCode");
				if (menuCode == null || menuCode.equals("")) {
					menuCode = mapItem.get("searchMenuCode");
				}

				data.setMenuCode(menuCode);
				data.setDesc(mapItem.get("desc"));
				data.setSectionTitle(null);

				if (mapItem.get("itemNo") != null) {
					if (!mapItem.get("itemNo").equals("")) {
						data.setActions("campusm://pocketguide?pg_code=" + mapItem.get("itemNo"));
					} else {
						if (mapItem.get("url") != null && !mapItem.get("url").equals("")) {
							data.setActions("campusm://openURL?url=" + mapItem.get("url"));
						}
					}
				} else {
					if (mapItem.get("url") != null && !mapItem.get("url").equals("")) {
						data.setActions("campusm://openURL?url=" + mapItem.get("url"));
					}
				}
				String parentId = mapItem.get("parentItemNo");
				// parentItemNo is read without a null check, so every row must carry it; an empty
				// value falls back to searchMenuCode.
				if (parentId.equals("")) {
					parentId = mapItem.get("searchMenuCode");
				}
				// When menuCode is still empty after the searchMenuCode fallback, it is looked up
				// from the parent id instead.
				if (menuCode == null || menuCode.equals("")) {
					String foundPGMenuCode = app.dh.getMenuCodeFromParentId(parentId, app.profileId);
					data.setMenuCode(foundPGMenuCode);
				}
				data.setParentId(parentId);

				dataList.add(data);
			}
			Collections.sort(dataList, new SearchResultMenuCodeComparator());
			return dataList;

		}

		return null;
	}

	/**
	 * Folders are listed before files, both searched under "/root"; a null result list is skipped.
	 * There is no interrupt check and no null-context check here.
	 */
	public static ArrayList<cmSearchResultData> doSearchOnFiles(String searchTerm, Context context) {
		FileManager manager = new FileManager(context);

		ArrayList<cmSearchResultData> dataList = new ArrayList<>();
		ArrayList<FolderData> folderResults = manager.searchFolderByCondition(searchTerm, "/root");
		if(folderResults!=null){
			for(FolderData folder : folderResults){
				cmSearchResultData data = new cmSearchResultData();
				data.setDesc(folder.getName());
				data.setActions("campusm://resource?id="+folder.getPath());
				data.setDataType(5);
				dataList.add(data);
			}
		}

		ArrayList<FileData> fileResults = manager.searchFileByCondition(searchTerm,"/root");

		if(fileResults!=null){
			for(FileData file : fileResults){
				cmSearchResultData data = new cmSearchResultData();
				data.setDesc(file.getFileName());
				data.setActions("campusm://resource?id="+file.getPath());
				data.setDataType(4);
				dataList.add(data);
			}
		}

		return dataList;
	}

	/**
	 * Each search loop checks this flag once per item, and doSearchOnPG checks it several times
	 * per item; setting it to true ends the loop at the next check.
	 */
	public static class InterruptHandler {
		public boolean interrupted = false;
	}
}
