/*
 * Stores compared watches through ORMLite using WatchBrief's inherited columns; its constructors
 * copy only the name and title, and the time is set to now.
 */
package wb2014.bean;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class WatchComparison extends WatchBrief {

	public WatchComparison() {
	}

	public WatchComparison(WatchBrief brief) {
		this.watch_name = brief.watch_name;
		this.watch_title = brief.watch_title;

	}

	public WatchComparison(WatchDetail detail) {
		this.watch_name = detail.watch_name;
		this.watch_title = detail.watch_title;

	}

}
