package co.elrarix.ayudamotos.listener;

/**
 * Implemented by whatever should react when a search is requested.
 */
public interface OnSearchListener {

	/**
	 * Called when a search is requested.
	 */
	public void onSearch();
	
}
