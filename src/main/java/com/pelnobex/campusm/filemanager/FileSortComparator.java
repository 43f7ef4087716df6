/*
 * Orders a mixed list of FileData and FolderData entries by name or by time, following the sort
 * option held on the owning controller.
 */
package com.pelnobex.campusm.filemanager;

import java.util.Comparator;

final class FileSortComparator implements Comparator{


	final FileViewController controller;
	
	FileSortComparator(FileViewController controller){
		
		this.controller = controller;
	}	
	
	// sortOption 0/1: by name ascending/descending; 2: by time ascending; any other value: by time descending
	@Override
	public int compare(Object obj1, Object obj2) {
		
		// sortOption is read on every call, so a change on the controller takes effect at the next
		// sort without a new comparator. Files are timed by their modify time and folders by their
		// create time.
		if(controller.sortOption!=0 && controller.sortOption!=1){
			
			long time1 = 0;
			long time2 = 0;
			
			 time1 = obj1 instanceof FileData ? ((FileData)obj1).getFileMadifyTime() : ((FolderData)obj1).getFolderCreateTime(); 

			 time2 = obj2 instanceof FileData ? ((FileData)obj2).getFileMadifyTime() : ((FolderData)obj2).getFolderCreateTime(); 			
			 
			 int result =  time1 > time2 ? 1 : (time1==time2?0:-1);
			 
			// Example: with option 3 and times 100 and 200, result is -1 and is negated to 1, so
			// the newer entry sorts first.
			return controller.sortOption==2?1*result:-1*result;
		}
			
		String name1,name2;
		name1 = obj1 instanceof FileData?((FileData)obj1).getFileName() : ((FolderData)obj1).getName();
		name2 = obj2 instanceof FileData?((FileData)obj2).getFileName() : ((FolderData)obj2).getName();
		
		int result = name1.compareToIgnoreCase(name2);
		// Names compare ignoring case, so "apple" comes before "Banana" under option 0 and after
		// it under option 1.
		return controller.sortOption==0?1*result:-1*result;
	}

}
