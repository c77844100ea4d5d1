/*
 * Lists the content feeds the app can show, each with a stable integer code, the API url it is
 * loaded from and a string resource for its title. fromCode maps stored codes back to constants
 * through an explicit switch, so codes do not depend on declaration order.
 */
package milaVex.ru.model;

import milaVex.ru.R;

public enum FeedType {

    /**
     * Several constants share a url or title resource, e.g. MAIN_POPULAR and MAIN_ALL_NEWS use the
     * same url, so only the code tells them apart.
     */
    MAIN_POPULAR(0, "https://portal.example/api/2.0/method/content.feed/items.get.php", R.string.feed_type_popular),
    MAIN_ALL_NEWS(1, "https://portal.example/api/2.0/method/content.feed/items.get.php", R.string.feed_type_main),
    MAIN_BLOGS(2, "https://portal.example/api/2.0/method/blog/posts.get.php", R.string.drawer_menu_blogs),
    MAIN_BLOGS_SUBSCRIPTIONS(3, "https://portal.example/api/2.0/method/notices/feed.php", R.string.drawer_menu_blogs_subscriptions),

    TECHNOLOGIES(4, "https://portal.example/api/2.0/method/news/list.get.php", R.string.drawer_menu_technologies),
    GAMES(5, "https://portal.example/api/2.0/method/news/list.get.php", R.string.drawer_menu_games),

    BLOGS(6, "https://portal.example/api/2.0/method/blog/posts.get.php", R.string.drawer_menu_blogs),
    BLOGS_SUBSCRIPTIONS(7, "https://portal.example/api/2.0/method/notices/feed.php", R.string.drawer_menu_blogs_subscriptions);

    private int code;
    private String apiFeedUrl;
    private int nameResourceId;

    FeedType(int code, String apiFeedUrl, int nameResourceId) {
        this.code = code;
        this.apiFeedUrl = apiFeedUrl;
        this.nameResourceId = nameResourceId;
    }

    public static FeedType fromCode(int code) {
        switch (code) {
            case 0:
                return MAIN_POPULAR;
            case 1:
                return MAIN_ALL_NEWS;
            case 2:
                return MAIN_BLOGS;
            case 3:
                return MAIN_BLOGS_SUBSCRIPTIONS;
            case 4:
                return TECHNOLOGIES;
            case 5:
                return GAMES;
            case 6:
                return BLOGS;
            case 7:
                return BLOGS_SUBSCRIPTIONS;
            default:
                // Codes outside 0 to 7, e.g. 8, throw; a new constant needs its own case here.
                throw new RuntimeException("unknown feed type code " + code);
        }
    }

    public String getApiFeedUrl() {
        return apiFeedUrl;
    }

    public int getCode() {
        return code;
    }

    public int getNameResourceId() {
        return nameResourceId;
    }
}
