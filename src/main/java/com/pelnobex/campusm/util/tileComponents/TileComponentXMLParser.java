/*
 * Turns parsed view maps into TileComponentDataModel objects stamped with the current
 * app.profileId. getTileComponents accepts two shapes of input. One is a list of several maps,
 * each already holding id, name and script. The other is a single-element list whose map nests the
 * component under tileComponent. On any failure the error is logged and the method returns the
 * list built so far, or null.
 */
package com.pelnobex.campusm.util.tileComponents;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.util.CodeHelpers;

import java.util.ArrayList;
import java.util.HashMap;

public class TileComponentXMLParser {
	cmApp app=null;
	ArrayList viewMaps = null;
	public TileComponentXMLParser(ArrayList<Object> printMaps, cmApp app){
		this.viewMaps = printMaps;
		this.app = app;
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public ArrayList<TileComponentDataModel> getTileComponents(){
		ArrayList<TileComponentDataModel> tileComponentArr = null;
		try{
			if(viewMaps!=null){
				int mapSize = viewMaps.size();
				// Only a size above one takes the flat branch. A size of exactly one takes the
				// nested branch, and an empty list makes get(0) throw, which is logged and yields
				// null.
				if(mapSize>1){
					for(int i=0;i<viewMaps.size();i++){
						HashMap tileComponentMap = (HashMap)viewMaps.get(i);
						TileComponentDataModel tcdm = new TileComponentDataModel();
						tcdm.setTileId((String)tileComponentMap.get("id"));
						tcdm.setTileName((String)tileComponentMap.get("name"));
						tcdm.setTileScript((String)tileComponentMap.get("script"));
						tcdm.setProfileId(app.profileId);
						
						if(tileComponentArr == null){
							tileComponentArr = new ArrayList<TileComponentDataModel>();
						}
						tileComponentArr.add(tcdm);
					}
				}else{
					HashMap tileComponentParentMap = (HashMap)viewMaps.get(0);
					HashMap tileComponentMap = (HashMap)tileComponentParentMap.get("tileComponent");
					TileComponentDataModel tcdm = new TileComponentDataModel();
					tcdm.setTileId((String)tileComponentMap.get("id"));
					tcdm.setTileName((String)tileComponentMap.get("name"));
					tcdm.setTileScript((String)tileComponentMap.get("script"));
					tcdm.setProfileId(app.profileId);

					tileComponentArr = new ArrayList<TileComponentDataModel>();
					tileComponentArr.add(tcdm);
				}
			}
		}
		catch(Exception e){
			CodeHelpers.logError(e, new StringBuilder(""), "TileComponentXMLParser : getTileComponents : ");
		}
		return tileComponentArr;
	}
}
