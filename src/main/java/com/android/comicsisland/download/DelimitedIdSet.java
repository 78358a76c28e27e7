package com.android.comicsisland.download;

public class DelimitedIdSet {

	private StringBuilder ids = new StringBuilder();

	public boolean contains(String id, String del) {
		return ids.indexOf(del + id) > -1;
	}

	public void add(String id, String del) {
		ids.append(del).append(id);
	}

	public void remove(String id, String del) {
		try{
			if(ids.length() > 0){
				ids.replace(0, ids.length(), ids.toString().replace(del + id, ""));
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
