/*
 * Names the two toolbar navigation icon states, burger and arrow, between which the search
 * controller animates.
 */
package com.beldario.appid1402.map_module.easymap;

enum DrawerIconState {
    BURGER,
    ARROW
}
