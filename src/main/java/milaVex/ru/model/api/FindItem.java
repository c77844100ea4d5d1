package milaVex.ru.model.api;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of comments/find.php: where a comment is, under the "result" key.
 */
public class FindItem {
    /**
     * The item the comment belongs to and the comments page it is on.
     */
    public static class ItemInfo {
        @SerializedName("item_id") private int itemId;
        @SerializedName("item_type") private String itemType;
        private int page;

        public int getItemId() {
            return itemId;
        }

        public String getItemType() {
            return itemType;
        }

        public int getPage() {
            return page;
        }
    }

    private ItemInfo result;

    public ItemInfo getResult() {
        return result;
    }
}
