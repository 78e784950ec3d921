// Stand-in for the chart library's Legend, which the app only hides.
package cn.com.galdavo.widget.mpandroidchar.components;

public class Legend extends ComponentBase {
}
