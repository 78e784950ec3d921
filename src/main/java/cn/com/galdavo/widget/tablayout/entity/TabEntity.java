/*
 * A tab that carries only a title string and returns it unchanged as its tab title.
 */
package cn.com.galdavo.widget.tablayout.entity;

import cn.com.galdavo.widget.tablayout.listener.CustomTabEntity;

/**
 * A text-only tab.
 */
public class TabEntity implements CustomTabEntity {

    private String title;

    public TabEntity(String title) {
        this.title = title;
    }

    @Override
    public String getTabTitle() {
        return title;
    }
}
