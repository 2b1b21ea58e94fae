package com.beldario.appid1402.map_module.contact_page;

import com.beldario.appid1402.helper.SubActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Screen that offers its modules to the pages it shows. The list always holds the modules of the
 * screen resumed last, so screens started from it (a review) still reach them.
 */
public abstract class RootActivity extends SubActivity {

    public static final List<AppiaModule> modules = new ArrayList<AppiaModule>();

    protected abstract void createModules(List<AppiaModule> modules);

    @Override
    public void onResume() {
        super.onResume();
        modules.clear();
        createModules(modules);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Iterator<AppiaModule> iterator = modules.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().activity == this) {
                iterator.remove();
            }
        }
    }
}
