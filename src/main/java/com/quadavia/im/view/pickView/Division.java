/*
 * Plain tree node for the pickers: an id, a display name, an optional level and links up and down.
 * Children are held as c_2 entries so that any node list can feed the picker views.
 */
package com.quadavia.im.view.pickView;

import java.util.List;

import top.defaults.view.c_2;

public class Division implements c_2 {

    public int id;
    public String name;
    public int level;
    public int parentId;
    public Division parent;

    /**
     * Typed as List<c_2>, so code that needs Division must cast each element, as
     * RegionLoader.getRegionName does.
     */
    public List<c_2> children;

    public int getId() {
        return id;
    }

    @Override
    public List<c_2> getChildren() {
        return children;
    }

    @Override
    public String getName() {
        return name;
    }


    @Override
    public String getText() {
        return name;
    }

    public void setParent(Division parent) {
        this.parent = parent;
    }

    @Override
    public Division getParent() {
        return parent;
    }

}
