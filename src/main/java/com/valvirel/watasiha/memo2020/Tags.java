/*
 * Keeps an in-memory list of tag names, loaded from the database on construction, and applies each
 * tag change to the database first. The cached list changes only when the database call succeeds,
 * while every registered observer is told of each attempt along with its success flag. getList
 * hands out a copy, and of() reads a component's tags straight from the database instead of from
 * the cache.
 */
package com.valvirel.watasiha.memo2020;

import android.content.Context;

import com.valvirel.watasiha.memo2020.database.myDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

public class Tags {
  private final myDatabase db;
  /**
   * A HashSet, so an observer added twice is registered once and the notification order is not
   * fixed.
   */
  private final Set<Observer> observers;
  private final List<String> tags;

  public Tags(Context context, @Nullable myDatabase db) {
    if (db == null) {
      this.db = new myDatabase(context);
    } else {
      this.db = db;
    }
    observers = new HashSet<>();
    tags = new ArrayList<>(getDatabase().selectAllTags());
  }

  public void addObserver(Observer observer) {
    if (observer == null) {
      return;
    }
    observers.add(observer);
  }

  public void removeObserver(Observer observer) {
    observers.remove(observer);
  }

  public List<String> getList() {
    return new ArrayList<>(tags);
  }

  public List<String> of(int componentId) {
    return getDatabase().selectTags(componentId);
  }

  public boolean create(String tagName) {
    boolean isCreated = getDatabase().createTag(tagName);
    if (isCreated) {
      tags.add(tagName);
    }
    for (Observer observer : observers) {
      observer.onCreateTag(tagName, isCreated);
    }
    return isCreated;
  }

  public boolean delete(String tagName) {
    boolean isDeleted = getDatabase().deleteTag(tagName);
    if (isDeleted) {
      tags.remove(tagName);
    }
    for (Observer observer : observers) {
      observer.onDeleteTag(tagName, isDeleted);
    }
    return isDeleted;
  }

  public boolean rename(String tagName, String newTagName) {
    boolean isRenamed = getDatabase().renameTag(tagName, newTagName);
    if (isRenamed) {
      // Keeps the renamed tag at its old position: [a, b, c] with b renamed to x becomes [a, x,
      // c]. tagName must be in the cached list, since an index of -1 would make add throw.
      int i = tags.indexOf(tagName);
      tags.remove(tagName);
      tags.add(i, newTagName);
    }
    for (Observer observer : observers) {
      observer.onRenameTag(tagName, newTagName, isRenamed);
    }
    return isRenamed;
  }

  /**
   * The parameter tags hides the field, so the cached name list is untouched here, and each
   * observer gets one onUpdateTag per component.
   */
  public boolean addTagsToComponents(Collection<String> tags, List<Component> components) {
    boolean isUpdated = getDatabase().addTagsToComponents(tags, components);
    if (isUpdated) {
      getDatabase().setTags(components);
    }
    for (Observer observer : observers) {
      for (Component component : components) {
        observer.onUpdateTag(component, isUpdated);
      }
    }
    return isUpdated;
  }

  public boolean updateTags(Component component, Set<String> tags) {
    boolean isUpdated = getDatabase().updateTags(component.getId(), tags);
    if (isUpdated) {
      component.setTags(tags);
    }
    for (Observer observer : observers) {
      observer.onUpdateTag(component, isUpdated);
    }
    return isUpdated;
  }

  public interface Observer {
    public void onCreateTag(String name, boolean isSuccess);
    public void onDeleteTag(String name, boolean isSuccess);
    public void onRenameTag(String name, String newName, boolean isSuccess);
    public void onUpdateTag(Component component, boolean isSuccess);
  }

  private myDatabase getDatabase() {
    return db;
  }
}
