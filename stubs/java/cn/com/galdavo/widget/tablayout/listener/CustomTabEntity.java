// Stand-in for the tab strip library's CustomTabEntity: a tab, shown by its title.
package cn.com.galdavo.widget.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();
}
