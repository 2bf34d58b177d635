/*
 * Maps a dictionary entry to the ORMLite table "dict" and also serves as a picker item whose
 * getText returns its name.
 */
package com.quadavia.im.bean.me;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import top.defaults.view.PickerView;

@DatabaseTable(tableName = "dict")
public class DictItem implements PickerView.h{

    /**
     * ORMLite builds rows through the empty constructor when reading. The other two set only id
     * and name, leaving parent_id null and weight 0.
     */
    public DictItem(){}
    public DictItem(String name) {
        this.name = name;
    }
    public DictItem(String id, String name) {
        this.id = id;
        this.name = name;
    }
    @DatabaseField(generatedId = true)
    private int _id;

    @DatabaseField
    private String id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String parent_id;
    /**
     * Has no DatabaseField annotation, so weight is never written to or read from the table.
     */
    private int weight;


    public String getId() {
        return id;
    }

    /**
     * Parses the string id, so "12" gives 12, while a null or non-numeric id throws
     * NumberFormatException.
     */
    public int getIdInt() {
        return Integer.valueOf(getId());
    }
    public String getName() {
        return name;
    }

    public String getParent_id() {
        return parent_id;
    }

    @Override
    public String getText() {
        return name;
    }

    public int getWeight() {
        return weight;
    }

    public int get_id() {
        return _id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void set_id(int _id) {
        this._id = _id;
    }
}
