// Stand-in for the chart library's Description: the corner label, which the app only hides.
package cn.com.galdavo.widget.mpandroidchar.components;

public class Description extends ComponentBase {
}
