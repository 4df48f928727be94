/*
 * One search entry, stored by ORMLite as input text plus a long time.
 */
package wb2014.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "SearchHistory")
public class SearchHistory {

	/**
	 * Left at 0, the id is generated on insert; a nonzero id is inserted as given.
	 */
	@DatabaseField(allowGeneratedIdInsert = true,generatedId = true)
	public int id;

	@DatabaseField
	public String input;

	@DatabaseField
	public long time;

	public SearchHistory(String input, long time) {
		super();
		this.input = input;
		this.time = time;
	}

	public SearchHistory() {
		super();
	}

}
