/*
 * A search entry stored by ORMLite in the table SearchHistory: the typed input, a long time value
 * and an id that ORMLite generates.
 */
package kl.toolkit.bean.common;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "SearchHistory")
public class SearchHistory {
    public SearchHistory() {

    }

    public SearchHistory(String input, long time) {
        this.input = input;
        this.time = time;
    }

    /**
     * ORMLite assigns the id on insert, and allowGeneratedIdInsert lets an id that is already set
     * be written as it is.
     */
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    public int id;
    @DatabaseField
    public String input;
    @DatabaseField
    public long time;
}
