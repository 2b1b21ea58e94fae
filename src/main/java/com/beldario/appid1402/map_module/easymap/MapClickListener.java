package com.beldario.appid1402.map_module.easymap;

import android.view.View;

/**
 * Holds six values for one list row and passes them unchanged, in the same order, to openItem on
 * click.
 */
class MapClickListener implements View.OnClickListener {

    final EasyMapLoader loader;
    final String first;
    final String second;
    final String third;
    final String fourth;
    final String fifth;
    final String sixth;

    MapClickListener(EasyMapLoader loader, String first, String second, String third, String fourth, String fifth, String sixth) {
        this.loader = loader;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
    }

    @Override
    public void onClick(View v) {
        loader.openItem(first, second, third, fourth, fifth, sixth);
    }

}
