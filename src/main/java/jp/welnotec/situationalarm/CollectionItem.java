/*
 * Plain data holder for one row of the collection list shown by CollectionItemAdapter.
 */
package jp.welnotec.situationalarm;

public class CollectionItem {
	public String title;
	public String folder;
	public String voice_str;
	public int position;
	public int total_index;
	public boolean selected;
	public String addon_code;
	public String icon;
	public int addon_index;
	public boolean enabled;
	public int header_index;
}
