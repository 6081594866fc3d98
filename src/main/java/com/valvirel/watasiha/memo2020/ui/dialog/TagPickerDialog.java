/*
 * Shows a dialog where the user ticks tags from a store, filters them by typed text, creates,
 * renames or deletes tags, and on OK receives the ticked names as a set. The outer dialog owns one
 * Set of selected names and shares it by reference with its TagAdapter, so ticks in the grid and
 * names added on OK all land in the set handed to the callback. Tag changes go through the Tags
 * store. The adapter learns of them through an observer it registers when created, which is
 * removed when the dialog is dismissed, and then updates its own lists and redraws.
 */
package com.valvirel.watasiha.memo2020.ui.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;
import androidx.core.widget.CompoundButtonCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvirel.watasiha.memo2020.Component;
import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.Tags;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class TagPickerDialog extends MyDialog {
	
	private final Callback callback;
	private final Set<String> selected;
	private TagAdapter adapter;
	
	/**
	 * Names in the caller's list that the store no longer has are dropped from that same list, and
	 * the rest are copied into a set. setRecyclerView must run after the set exists, because the
	 * adapter keeps a reference to it.
	 */
	public TagPickerDialog(Context context, Tags tags, List<String> selected, Callback callback) {
		super(R.layout.dialog_tag_picker, context);
		this.callback = callback;
		selected.retainAll(tags.getList());
		this.selected = new HashSet<>(selected);
		setRecyclerView(tags);
	}
	
	@Override
	public void show() {
		super.show();
	}
	
	@Override
	public void setListener() {
		setCancelListener(R.id.cancel);
		dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A name still typed in the box is created or ticked before the set is reported,
				// so it counts even if Enter was never pressed.
				createIfEditTextIsNotEmptyThenSelectIt();
				callback.onOkClick(selected);
				dialog.dismiss();
			}
		});
		
		(dialog.findViewById(R.id.onlyChecked)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button toggles. Any view that lacks some tag, such as a filtered one,
				// switches to the full list, and the full list switches to ticked tags only. For
				// example, tags [a, b, c] filtered to [a] are not showing all, so a press shows
				// [a, b, c].
				if (adapter.isShowingAll()) adapter.showOnlySelected();
				else adapter.showAll();
			}
		});
		
		final EditText editText = dialog.findViewById(R.id.editText);
		
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke rebuilds the visible list from the whole tag list rather than the
				// current view, and an empty box shows every tag.
				adapter.filter(s.toString());
			}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		editText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter is handled and consumed. Key-up and every other key
				// return false and fall through to the EditText.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						adapter.createIfNotExist(editText.getText().toString());
						return true;
					}
				}
				return false;
			}
		});
		
		dialog.findViewById(R.id.createTag).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.createIfNotExist(editText.getText().toString());
			}
		});
	}
	
	/**
	 * The name is added to the set here directly, whether or not the store's create event has
	 * added it yet, so it is part of what OK reports.
	 */
	private void createIfEditTextIsNotEmptyThenSelectIt() {
		String name = ((EditText) dialog.findViewById(R.id.editText)).getText().toString();
		if (!name.isEmpty()) {
			adapter.createIfNotExist(name);
			selected.add(name);
		}
	}
	
	/**
	 * Cancel only dismisses and never calls the callback, so ticks made in the grid are not
	 * reported. Dismissal still runs the listener that detaches the adapter's observer.
	 */
	@Override
	protected void setCancelListener(int id) {
		dialog.findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	private void setRecyclerView(Tags tags) {
		RecyclerView recyclerView = dialog.findViewById(R.id.tags);
		recyclerView.setAdapter(adapter = new TagAdapter(tags, selected));
		recyclerView.setLayoutManager(new GridLayoutManager(dialog.getContext(),2));
		// A closed picker no longer follows the tag store, which may outlive it.
		dialog.setOnDismissListener(d -> tags.removeObserver(adapter.observer));
	}
	
	/**
	 * Adapter for the two-column tag grid. allTags holds every known name, mDataList holds the
	 * names now shown, and selected is the dialog's own set, so ticking here changes what OK
	 * reports. Filtering and toggling clear and refill mDataList in place.
	 */
	private static class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {
		
		private final Tags tags;
		private Set<String> selected;
		private List<String> allTags;
		private List<String> mDataList;
		private Tags.Observer observer;
		
		public TagAdapter(Tags tags, Set<String> selected) {
			this.tags = tags;
			this.allTags = tags.getList();
			this.selected = selected;
			this.mDataList = new LinkedList<>(allTags);
			
			// The observer keeps the three collections in step with the store. A created tag is
			// added and ticked, and the list is then filtered by its name, so only names
			// containing it stay visible. Renames are applied only when the store reports success.
			tags.addObserver(observer = new Tags.Observer() {
				@Override
				public void onCreateTag(String name, boolean isSuccess) {
					allTags.add(name);
					selected.add(name);
					filter(name);
				}
				
				@Override
				public void onUpdateTag(Component component, boolean isSuccess) {
				
				}
				
				@Override
				public void onDeleteTag(String name, boolean isSuccess) {
					TagAdapter.this.delete(name);
				}
				
				@Override
				public void onRenameTag(String oldName, String newName, boolean isSuccess) {
					if (isSuccess) rename(oldName, newName);
				}
			});
		}
		
		public static class TagViewHolder extends RecyclerView.ViewHolder {
			private LinearLayout rootView;
			private CheckBox nameView;
			private ImageView menuView;
			/**
			 * Unchecked boxes are tinted black and checked ones a fixed accent colour. Each holder
			 * builds its own copy of this list.
			 */
			ColorStateList colorStateList = new ColorStateList(
					new int[][]{
							new int[]{-android.R.attr.state_checked}, // unchecked
							new int[]{android.R.attr.state_checked}   // checked
					},
					new int[]{
							Color.BLACK,
							Color.parseColor("#FF03DAC5")
					}
			);
			
			public TagViewHolder(View view) {
				super(view);
				rootView = view.findViewById(R.id.root);
				nameView = view.findViewById(R.id.nameView);
				menuView = view.findViewById(R.id.menuView);
				CompoundButtonCompat.setButtonTintList(nameView, colorStateList);
			}
			
			public void setName(String name) {
				this.nameView.setText(name);
			}
		}
		
		@NonNull
		@Override
		public TagAdapter.TagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
					.inflate(R.layout.tag_view, parent, false);
			v.setLayoutParams(
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
			return new TagViewHolder(v);
		}
		
		@Override
		public void onBindViewHolder(@NonNull final TagViewHolder holder, int position) {
			// The old listener is removed before setChecked because a recycled holder still
			// carries the listener for its previous name. Otherwise, setting the check state would
			// add or remove that other name from the selection.
			holder.nameView.setOnCheckedChangeListener(null);
			final String name = mDataList.get(position);
			holder.setName(name);
			holder.nameView.setChecked(selected.contains(name));
			holder.nameView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) selected.add(name);
					else selected.remove(name);
				}
			});
			
			holder.menuView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showMenu(holder, name);
				}
			});
		}
		
		@Override
		public int getItemCount() {
			return mDataList.size();
		}
		
		private void setDataList(List<String> dataList) {
			this.mDataList = dataList;
			notifyDataSetChanged();
		}
		
		/**
		 * Matching is a case-sensitive substring test. With tags [work, Homework, home], the
		 * filter "work" shows [work, Homework].
		 */
		private void filter(String filter) {
			mDataList.clear();
			if (filter.isEmpty()) {
				mDataList.addAll(allTags);
			} else {
				for (String item : allTags) {
					if (item.contains(filter)) {
						mDataList.add(item);
					}
				}
			}
			notifyDataSetChanged();
		}
		
		private void showOnlySelected() {
			mDataList.clear();
			// Rows follow the HashSet's iteration order, not the order of allTags.
			mDataList.addAll(selected);
			notifyDataSetChanged();
		}
		
		private boolean isShowingAll() {
			// True when every tag is present, in any order. A list of only ticked tags therefore
			// counts as all when every tag is ticked.
			return mDataList.containsAll(allTags);
		}
		
		private void showAll() {
			mDataList.clear();
			mDataList.addAll(allTags);
			notifyDataSetChanged();
		}
		
		/**
		 * An existing name is only ticked, with a redraw just when it was not already ticked. A
		 * new name goes to the store, and the observer's onCreateTag then adds, ticks and shows
		 * it.
		 */
		private void createIfNotExist(String name) {
			if (allTags.contains(name)) {
				if (!selected.contains(name)) {
					selected.add(name);
					notifyDataSetChanged();
				}
			} else tags.create(name);
		}
		
		private void delete(String name) {
			// The position is read before removal, since notifyItemRemoved needs where the row
			// was.
			int indexOfName = mDataList.indexOf(name);
			selected.remove(name);
			allTags.remove(name);
			mDataList.remove(name);
			notifyItemRemoved(indexOfName);
		}
		
		private void rename(String oldName, String newName) {
			// A name not currently shown gives -1, and only the other lists change.
			int indexOfOldName = mDataList.indexOf(oldName);
			if (indexOfOldName != -1) mDataList.set(indexOfOldName, newName);
			
			if (selected.contains(oldName)) {
				selected.remove(oldName);
				selected.add(newName);
			}
			
			if (allTags.contains(oldName)) {
				allTags.set(allTags.indexOf(oldName), newName);
			}
			
			notifyItemChanged(indexOfOldName);
		}
		
		private void showMenu(@NonNull final TagViewHolder holder, final String name) {
			final Context context = holder.menuView.getContext();
			PopupMenu menu = new PopupMenu(context, holder.menuView);
			menu.getMenuInflater().inflate(R.menu.tag_menu, menu.getMenu());
			menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					
					// Both actions act only on the store. The grid changes later, when the store's
					// observer events reach the adapter.
					if (item.getItemId() == R.id.delete) {
						final ConfirmationDialog dialog = new ConfirmationDialog(
								context,
								context.getString(R.string.explain_delete_tag),
								Color.BLACK,
								Color.WHITE,
								context.getString(R.string.delete) + "\n" + name,
								3,
								new ConfirmationDialog.Callback() {
									@Override
									public void yes() {
										tags.delete(name);
									}
	
									@Override
									public void no() { }
								}
						);
						dialog.show();
					} else if (item.getItemId() == R.id.update_name) {
						final InputStringDialog dialog = new InputStringDialog(
								context,
								context.getString(R.string.update_name) + ": " + name,
								Color.WHITE,
								Color.BLACK,
								name,
								R.string.hint_rename_tag,
								new InputStringDialog.Callback() {
									@Override
									public boolean onOkClick(String newName) {
										// The store's result is handed back to the input dialog
										// unchanged.
										return tags.rename(name, newName);
									}
								});
						// New tag names are limited to 30 characters.
						dialog.setMaxLength(30);
						dialog.show();
					}
					return false;
				}
			});
			
			menu.show();
		}
	}
	
	/**
	 * Receives the dialog's own set, the same object the adapter edits, when OK is pressed.
	 */
	public interface Callback {
		void onOkClick(Set<String> selected);
	}
	
}
