/*
 * Links memo components to tags in the tagMap table, one row per component and tag pair. It reads
 * a component's tag names through a join with the tags table. To find components by tag, it joins
 * one select per tag with intersect, so a component must carry every given tag; tag names are
 * first turned into ids through DBTags. appendNotAttachedOnes creates missing tags through DBTags
 * and links only the names the component lacks.
 */
package com.valvirel.watasiha.memo2020.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class DBTagMap extends DBAbstract {

    final static String TABLE_NAME ="tagMap";

    /**
     * unique(tag_id, component_id) lets a pair exist once, so insert throws on a repeated link.
     */
    final private String[] ATTRIBUTES = new String[]{
            "component_id integer not null ",
            "tag_id integer not null ",
            String.format("unique(%s,%s)","tag_id","component_id"),
            getForeignKeyConstraint("component_id", "components","component_id"),
            getForeignKeyConstraint("tag_id", DBTags.TABLE_NAME,"tag_id")
    };
    @Override
    void createTableAndInsertInitialValues(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, ATTRIBUTES);
    }

    void insert(SQLiteDatabase db, int tag_id, int component_id) {
        ContentValues values = new ContentValues();
        values.put("tag_id", tag_id);
        values.put("component_id", component_id);
        db.insertOrThrow(TABLE_NAME, null, values);
    }

    void delete(SQLiteDatabase db, int tagId, int componentId) {
        db.delete(TABLE_NAME, "tag_id=" + tagId + " and component_id=" + componentId
                , null);
    }

    List<String> selectTags(SQLiteDatabase db, int componentId) {
        // The natural join matches on tag_id, the only shared column, to fetch the name of each
        // linked tag.
        Cursor cursor = db.rawQuery(" select * from " + TABLE_NAME + " "+
                "natural inner join " + DBTags.TABLE_NAME + " " +
                "where component_id=" + componentId, null);

        List<String> tags = new ArrayList<>(cursor.getCount());
        while(cursor.moveToNext()){
            tags.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        return tags;
    }

    List<Integer> selectComponentIds(SQLiteDatabase db, Collection<Integer> tagIds)
    {
        // No tag id, no query: an empty one would not run.
        if (tagIds.isEmpty()) return new ArrayList<>();
        Cursor cursor = db.rawQuery(
                getSelectingComponentIdsIntersectQuery(tagIds)
                , null);
        List<Integer> componentIds = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            componentIds.add(cursor.getInt(cursor.getColumnIndex("component_id")));
        }
        cursor.close();
        return componentIds;
    }

    /**
     * An empty or null tagNames selects every tag id, so the intersect covers all tags. When none
     * of the names is a tag's, no component is selected.
     */
    List<Integer> selectComponentIdsFromTagNames(SQLiteDatabase db, Collection<String> tagNames)
    {
        return selectComponentIds(db,new DBTags().selectTagIds(db,tagNames));
    }


    // one select per tag id, joined with "intersect": components carrying all the tags
    String getSelectingComponentIdsIntersectQuery(Collection<Integer> tagIds)
    {
        List<String> queries = new ArrayList<>(tagIds.size());
        for(Integer tagId : tagIds)
            queries.add(String.format(Locale.ENGLISH,"select %s from %s where %s = %d ","component_id",TABLE_NAME,"tag_id",tagId));
        return TextUtils.join(" intersect ", queries);
    }


    /**
     * Joins the same per-tag selects with union, giving components that carry any of the tags; an
     * empty collection gives an empty string.
     */
    String getSelectingComponentIdsUnionQuery(Collection<Integer> tagIds)
    {
        List<String> queries = new ArrayList<>(tagIds.size());
        for(Integer tagId : tagIds)
            queries.add(String.format(Locale.ENGLISH,"select %s from %s where %s = %d ","component_id",TABLE_NAME,"tag_id",tagId));
        return TextUtils.join(" union ", queries);
    }

    public void appendNotAttachedOnes(myDatabase db,SQLiteDatabase sqlDB, DBTags dbTags, Collection<String> tags, int component_id)
    {
        // attached_tags is read once, before the loop. A name repeated in tags and not yet
        // attached would therefore reach insert twice and break the unique pair.
        List<String> attached_tags = selectTags(sqlDB,component_id);
        for (String tag : tags) {
            if(attached_tags.contains(tag))
                continue;
            // Gives the id of the existing tag, or of the tag just created.
            int tag_id = dbTags.insertIfNotExist(db,sqlDB, tag);
            this.insert(sqlDB, tag_id, component_id);
        }
    }

}
