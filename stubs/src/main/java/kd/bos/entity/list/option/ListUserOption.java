// Stand-in for the platform (kd.bos): a user's list display options, as the project's code calls it.
package kd.bos.entity.list.option;

import java.util.HashMap;
import java.util.Map;

public class ListUserOption {

    private static final String MERGE_ROW = "mergeRow";

    private final Map<String, Object> options;

    public ListUserOption(Map<String, Object> options) {
        this.options = options == null ? new HashMap<>() : new HashMap<>(options);
    }

    public boolean isMergeRow() {
        return Boolean.TRUE.equals(options.get(MERGE_ROW));
    }

    public void setMergeRow(boolean mergeRow) {
        options.put(MERGE_ROW, mergeRow);
    }
}
