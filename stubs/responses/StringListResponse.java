// Stand-in for a Play Games response holding strings, as ParcelCreator type 4 reads it.
package responses;

import java.util.List;

public final class StringListResponse {
    public final String text;
    public final List list;

    public StringListResponse(String text, List list) {
        this.text = text;
        this.list = list;
    }
}
