/*
 * Keys shared by the sender and the receivers of the update-check broadcast, so both sides must
 * use these same strings.
 */
package talvimex.sip.utils;

/**
 * Names of the update-check broadcast and its extras.
 */
public class ConstValues {
	public static final String ACTION_UPDATE = "cn.solreren.hidecall.ACTION_UPDATE";
	/** The UpdateInfo found, or null when there is none. */
	public static final String DATA_UPDATEINFO = "data.updateinfo";
	public static final String DATA_UPDATE_SHOW_RESULT_DIALOG = "data.update.show_result_dialog";
}
