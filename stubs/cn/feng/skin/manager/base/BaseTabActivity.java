// Stand-in for the skin-manager library's BaseTabActivity (cn.feng.skin.manager.base): the base of the main
// tabbed screen. A plain, working android.app.TabActivity; skins are not applied to its views.
package cn.feng.skin.manager.base;

import android.app.TabActivity;

public class BaseTabActivity extends TabActivity {
}
