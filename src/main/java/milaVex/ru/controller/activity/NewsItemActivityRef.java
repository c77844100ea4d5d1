/*
 * Holds a final reference to a NewsItemActivity given at construction.
 */
package milaVex.ru.controller.activity;

class NewsItemActivityRef {

    final NewsItemActivity activity;

    NewsItemActivityRef(NewsItemActivity activity) {
        this.activity = activity;
    }
}
