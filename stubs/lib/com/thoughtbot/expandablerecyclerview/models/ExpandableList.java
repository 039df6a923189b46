// Stand-in for thoughtbot expandablerecyclerview's ExpandableList: the groups and which of them are expanded.
package com.thoughtbot.expandablerecyclerview.models;

import java.util.List;

public class ExpandableList {
    public final List<? extends ExpandableGroup<?>> groups;
    public boolean[] expandedGroupIndexes;

    public ExpandableList(List<? extends ExpandableGroup<?>> groups) {
        this.groups = groups;
        this.expandedGroupIndexes = new boolean[groups.size()];
    }
}
