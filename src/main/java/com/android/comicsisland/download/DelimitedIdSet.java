/*
 * Keeps ids in one string, each wrapped in the caller's delimiter on both sides, so lookup and
 * removal are substring matches on that wrapped form.
 */
package com.android.comicsisland.download;

public class DelimitedIdSet {

	private StringBuilder ids = new StringBuilder();

	public boolean contains(String id, String del) {
		return ids.indexOf(del + id + del) > -1;
	}

	public void add(String id, String del) {
		ids.append(del).append(id).append(del);
	}

	public void remove(String id, String del) {
		try{
			if(ids.length() > 0){
				// Removes every copy of the wrapped id, since add does not skip duplicates.
				ids.replace(0, ids.length(), ids.toString().replace(del + id + del, ""));
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public void clear() {
		ids = new StringBuilder();
	}

	public boolean isEmpty() {
		return ids.length() < 1;
	}

}
