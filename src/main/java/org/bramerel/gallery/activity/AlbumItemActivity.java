/*
 * Shows the media of one album, or of the stored favorites, in a grid and lets the user sort,
 * share, copy, move, delete, hide, favorite or unfavorite a selection. A background task fills the
 * shared GalleryData.sortedMedia list, and the grid adapter reads that list by position for every
 * cell. Selection lives in the adapter's checked array, which is created when the multi-select
 * action mode starts, and every file task reads that array by index against sortedMedia. Tasks
 * take handled entries out of sortedMedia only on the UI thread, then end the action mode and ask
 * other screens to refresh. On leaving, onBackPressed writes this album's cover, count or removal
 * back into GalleryData.albums.
 */
package org.bramerel.gallery.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import org.gs.customlist.module.AdManager;
import org.gs.customlist.module.listener.AdListener2;
import org.gs.customlist.module.classess.AdConstants;
import org.gs.customlist.module.classess.AdPreferences;
import org.bramerel.gallery.R;
import org.bramerel.gallery.adapter.AlbumAdapter2;
import org.bramerel.gallery.album.AlbumFragment;
import org.bramerel.gallery.album.PrivateFragment;
import org.bramerel.gallery.album.TimeLineFragment;
import org.bramerel.gallery.model.Album;
import org.bramerel.gallery.model.CustomMedia;
import org.bramerel.gallery.utils.DialogUtils;
import org.bramerel.gallery.utils.GalleryData;
import org.bramerel.gallery.utils.GalleryDbHelper;
import org.bramerel.gallery.utils.MediaUtils;
import org.bramerel.gallery.utils.MyPrefs;
import org.bramerel.gallery.utils.NetworkChecker;
import org.bramerel.gallery.utils.PrefKeys;
import org.bramerel.gallery.utils.RandomStringGenerator;

public class AlbumItemActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Alias of this activity, so the inner listeners and tasks can pass it as a Context without
	 * writing AlbumItemActivity.this.
	 */
	private Activity activity = this;
	/**
	 * Position of this album in GalleryData.albums; onBackPressed uses it to update or remove that
	 * entry, and shifts it by one when a favorite entry is inserted in front.
	 */
	private int albumIndex;
	/**
	 * Bucket whose items loadItems copies out of GalleryData.mediaList when the screen is not in
	 * favorites mode.
	 */
	private String bucketId;
	private String title;
	private Toolbar toolbar;
	private GridView gridView;
	private AlbumAdapter adapter;
	/**
	 * Chooses what the select-all menu item does next: true means the next tap checks every item,
	 * false means it clears them.
	 */
	private boolean allSelected;
	/**
	 * Set only while the multi-select action mode is open; onResume, getView and the tasks check
	 * it for null.
	 */
	private ActionMode actionMode;
	private PopupWindow popupWindow;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	/**
	 * Target directory for the next CopyTask or MoveTask; it must be set before the task runs,
	 * because the task reads this field and takes no parameter.
	 */
	private String destFolder;
	/**
	 * Chooses between CopyTask and MoveTask once a folder is picked; the popup and the action menu
	 * set it before opening the folder dialog.
	 */
	private boolean isCopy = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_item);

		// The interstitial or rewarded ad is tried only when PrefKeys.isRateShown is false.
		if (!PrefKeys.isRateShown){
			showAdIfDue();
		}
		setupAds();

		// The launching intent must carry extras, or getExtras() returns null and these calls
		// throw; the title must be read before setupToolbar, which shows it.
		albumIndex = getIntent().getExtras().getInt(GalleryData.albumPositionKey);
		title = getIntent().getExtras().getString(GalleryData.albumNameKey);
		bucketId = getIntent().getExtras().getString(GalleryData.bucketIdKey);

		setupToolbar();
		setupViews();

		// Started after setupViews because its onPostExecute attaches the adapter and listeners to
		// gridView.
		new LoadAlbumTask().execute();
	}

	private void setupAds() {
		final AdView adView = findViewById(R.id.adView);
		// Without a network the banner is hidden at once and no request is made.
		if (new NetworkChecker(getApplicationContext()).isNetworkAvailable()) {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);

			adView.setAdListener(new AdListener(){
				@Override
				public void onAdLoaded() {
					// The banner becomes visible only after an ad has actually loaded.
					adView.setVisibility(View.VISIBLE);
				}
				@Override
				public void onAdFailedToLoad(int errorCode) {
					// Code to be executed when an ad request fails.
				}

				@Override
				public void onAdOpened() {
					// Code to be executed when an ad opens an overlay that
					// covers the screen.
				}

				@Override
				public void onAdLeftApplication() {
					// Code to be executed when the user has left the app.
				}

				@Override
				public void onAdClosed() {
					// Code to be executed when the user is about to return
					// to the app after tapping on an ad.
				}
			});
		} else {
			adView.setVisibility(View.GONE);
		}
	}

	// Shows an interstitial or rewarded ad at random, depending on the stored ad settings.
	public void showAdIfDue() {
		// A pending reward flag takes priority, so the rewarded ad is tried before any of the
		// interstitial rules.
		if (!AdPreferences.getBoolean(getApplicationContext(), AdConstants.showRewardAdKey)) {
			if (AdPreferences.getBoolean(getApplicationContext(), AdConstants.limitAdsKey)) {
				// AdConstants.adShown is static, so once an interstitial has been closed no
				// further one is shown by this branch until the flag is reset elsewhere.
				if (!AdConstants.adShown) {
					// The chance of an ad is one in the stored frequency: with the default 3,
					// nextInt returns 0, 1 or 2 and only 1 shows an ad.
					int randomThreshold = AdPreferences.getInt(getApplicationContext(), AdConstants.adFrequencyKey, 3);
					Random random = new Random();
					// The stored frequency must be positive, since nextInt throws for zero or
					// less; a value of 1 always yields 0, so no ad is ever shown.
					int randomNo = random.nextInt(randomThreshold);
					if (randomNo == 1) {
						AdListener2 adListener = new AdListener2() {
							@Override
							public void onAdClosed() {
								// Marks the ad as shown only when it is closed, which is what
								// stops later interstitials in the limited branch.
								AdConstants.adShown = true;
							}

							@Override
							public void onRewarded() {

							}

							@Override
							public void onAdFailed() {

							}
						};
						AdManager.getInstance().setAdListener(adListener);
						AdManager.getInstance().showInterstitialAd();
					}
				}
			} else {
				int randomThreshold = AdPreferences.getInt(getApplicationContext(), AdConstants.adFrequencyKey, 3);
				Random random = new Random();
				int randomNo = random.nextInt(randomThreshold);
				if (randomNo == 1) {
					if (!AdPreferences.getBoolean(getApplicationContext(), AdConstants.showRewardAdKey)) {
						AdManager.getInstance().showInterstitialAd();
					} else {
						showRewardAd();
					}
				}
			}

		} else {
			try {
				showRewardAd();
			} catch (Exception e) { }
		}
	}

	public void showRewardAd() {
		try {
			AdListener2 adListener = new AdListener2() {
				@Override
				public void onAdClosed() {

				}

				@Override
				public void onRewarded() {
					// A completed reward clears the stored flag, so the next call takes the
					// interstitial path instead of the rewarded one.
					AdPreferences.putBoolean(getApplicationContext(), AdConstants.showRewardAdKey, false);
					AdConstants.adShown = true;
				}

				@Override
				public void onAdFailed() {
					// If the rewarded ad cannot be shown, an interstitial is tried in its place.
					AdManager.getInstance().showInterstitialAd();
				}
			};
			AdManager.getInstance().setAdListener(adListener);
			AdManager.getInstance().showRewardedAd();
		} catch (Exception e) { }
	}

	private void setupToolbar() {
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.selector_btn_back);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((TextView) toolbar.findViewById(R.id.txtToolbarTitle)).setText(title);
	}

	@SuppressLint("WrongConstant")
	private void setupViews() {
		gridView = findViewById(R.id.gvAlbumItem);
		// The gridColumn preference must hold a decimal integer string, or parseInt throws and the
		// screen cannot start.
		gridView.setNumColumns(Integer.parseInt(MyPrefs.getPref(activity,"gridColumn")));
		gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
		// No multi-choice listener is attached until loading finishes and the adapter exists,
		// since the listener calls into the adapter.
		gridView.setMultiChoiceModeListener(null);
		gridView.setTextFilterEnabled(true);
		prefs = getSharedPreferences(GalleryData.prefsName, Context.MODE_PRIVATE);
		editor = prefs.edit();

		findViewById(R.id.llPrivate).setOnClickListener(this);
		findViewById(R.id.llUnFavorite).setOnClickListener(this);
		findViewById(R.id.llFavorite).setOnClickListener(this);
		findViewById(R.id.llDelete).setOnClickListener(this);
		findViewById(R.id.llMore).setOnClickListener(this);

		// GalleryData.albumsLoaded switches this screen to the favorites list, so only the
		// unfavorite button is offered; otherwise only the favorite button is.
		if (GalleryData.albumsLoaded) {
			findViewById(R.id.llFavorite).setVisibility(View.GONE);
			findViewById(R.id.llUnFavorite).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.llFavorite).setVisibility(View.VISIBLE);
			findViewById(R.id.llUnFavorite).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing is skipped while a selection is open and before loading has produced an
		// adapter.
		if (actionMode == null) {
			if (adapter != null) {
				// Picks up a column count changed in the settings screen; the grid is reset only
				// when the value differs.
				int reqColumn = Integer.parseInt(MyPrefs.getPref(activity,"gridColumn"));
				if (gridView.getNumColumns() != reqColumn) {
					gridView.setNumColumns(reqColumn);
				}
				// If the shared list was emptied while another screen was on top, this screen
				// closes through onBackPressed, which then drops the album entry.
				if (GalleryData.sortedMedia.size() > 0) {
					adapter.notifyDataSetChanged();
				} else {
					onBackPressed();
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_sort, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;

			case R.id.menu_setting:
				startActivity(new Intent(activity, SettingActivity.class));
				break;

			case R.id.menu_slide_show:
				Intent intent = new Intent(activity, SlideShowActivity.class);
				intent.putExtra(GalleryData.positionKey, 0);
				startActivity(intent);
				break;

			case R.id.menu_sort:
				final Dialog dialog = new Dialog(activity);
				dialog.setContentView(R.layout.dialog_sort_image);
				dialog.show();

				final RadioGroup rgSortType = dialog.findViewById(R.id.rgSortType);
				final RadioGroup rgSortOrder = dialog.findViewById(R.id.rgSortOrder);
				// The saved sort values pre-check the dialog's radio buttons; a stored value that
				// matches none of these labels leaves that group unchecked.
				String sType = MyPrefs.getPref(activity, "sortType");
				String sOrder = MyPrefs.getPref(activity, "sortOrder");
				if (sType.equalsIgnoreCase("Title")) {
					rgSortType.check(R.id.rbTitle);
				} else if (sType.equalsIgnoreCase("Time")) {
					rgSortType.check(R.id.rbTime);
				} else if (sType.equalsIgnoreCase("Size")) {
					rgSortType.check(R.id.rbSize);
				}
				if (sOrder.equalsIgnoreCase("Ascending")){
					rgSortOrder.check(R.id.rbAscending);
				} else if (sOrder.equalsIgnoreCase("Descending")){
					rgSortOrder.check(R.id.rbDescending);
				}

				dialog.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogUtils.dismissDialog(dialog);
					}
				});

				dialog.findViewById(R.id.txtDialogConfirm).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// With no button checked, getCheckedRadioButtonId returns -1,
							// findViewById returns null, and the exception in the next line is
							// swallowed, so the dialog stays open and nothing is saved.
							RadioButton sortTypeButton = rgSortType.findViewById(rgSortType.getCheckedRadioButtonId());
							RadioButton sortOrderButton = rgSortOrder.findViewById(rgSortOrder.getCheckedRadioButtonId());
							// The button labels themselves are stored, so they must read Title,
							// Time, Size, Ascending or Descending, ignoring case, for the dialog
							// to pre-check them next time.
							MyPrefs.setPref(activity, "sortType", String.valueOf(sortTypeButton.getText()));
							MyPrefs.setPref(activity, "sortOrder", String.valueOf(sortOrderButton.getText()));
							Log.i("SortList", sortTypeButton.getText() + " - " + sortOrderButton.getText());
							DialogUtils.dismissDialog(dialog);
							// Re-sorts the shared list in place, then redraws the grid from it.
							MediaUtils.applySortPreference(activity);
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						} catch (Exception e) { }
					}
				});
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// An empty grid means the album has no items left, so its entry is removed from the album
		// list, and only when the index is still in range.
		if (gridView.getCount() == 0) {
			try {
				if (GalleryData.albums != null && GalleryData.albums.size() > albumIndex) {
					GalleryData.albums.remove(albumIndex);
				}
			} catch (Exception e) { }
		} else {
			// Keep the favorite album entry and this album's cover and count in sync
			while (GalleryData.mediaLoaded) {
				// The loop body runs at most once, because both the catch and the end of the body
				// break; it is entered only when GalleryData.mediaLoaded is set, which the
				// favorite buttons do.
				GalleryDbHelper db = new GalleryDbHelper(activity);
				try {
					ArrayList<CustomMedia> mediaItemList = db.getFavorites();
					if (mediaItemList != null) {
						// An empty favorites list makes get(0) throw, and the catch then skips the
						// cover and count updates below.
						CustomMedia media = mediaItemList.get(0);
						if (media != null) {
							// If the first album is named Favorite, its fields are overwritten
							// from the first favorite and the total; otherwise a new entry built
							// from them is inserted at the front.
							if (GalleryData.albums.get(0).getMediaBucketName().equalsIgnoreCase("Favorite")) {
								GalleryData.albums.get(0).setMediaBucketId(media.getMediaBucketId());
								GalleryData.albums.get(0).setMediaBucketName(media.getMediaParent());
								GalleryData.albums.get(0).setMediaPath(media.getMediaPath());
								GalleryData.albums.get(0).setCount(mediaItemList.size());
								GalleryData.albums.get(0).setMediaType(media.getMediaType());
							} else {
								GalleryData.albums.add(0, new Album(media.getMediaBucketId(), media.getMediaParent(), media.getMediaPath(), mediaItemList.size(), media.getMediaType()));
								albumIndex++; // the album shown here moves down one place
							}
						}
						mediaItemList.clear();
					}
					db.close();

					// Sets this album's cover to the first item of the current sort, for example
					// after that item was moved, hidden or deleted.
					if (!GalleryData.albums.get(albumIndex).getMediaPath().equals(GalleryData.sortedMedia.get(0).getMediaPath())) {
						GalleryData.albums.get(albumIndex).setMediaPath(GalleryData.sortedMedia.get(0).getMediaPath());
					}
					// The count comes from the grid, which mirrors sortedMedia.size().
					GalleryData.albums.get(albumIndex).setCount(gridView.getCount());
				} catch (Exception e) {
					e.printStackTrace();
					db.close();
					break;
				} finally {
					db.close();
				}
				break;
			}
		}
		// Every path through onBackPressed ends by closing the screen.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.llPrivate:
				new HideTask().execute();
				break;

			case R.id.llUnFavorite:
				// Sets the flag that makes onBackPressed resync the favorite album entry when the
				// screen closes.
				GalleryData.mediaLoaded = true;
				new UnfavoriteTask().execute();
				break;

			case R.id.llFavorite:
				GalleryData.mediaLoaded = true;
				new AddFavoriteTask().execute();
				break;

			case R.id.llDelete:
				final Dialog dialog = new Dialog(activity);
				dialog.setContentView(R.layout.dialog_delete);
				TextView txtCancel = dialog.findViewById(R.id.txtDialogCancel);
				TextView txtConfirm = dialog.findViewById(R.id.txtDialogConfirm);
				TextView txtWarning = dialog.findViewById(R.id.txtWarning);
				// The count shown is the grid's checked-item count at the moment the dialog opens.
				txtWarning.setText("Are you sure to delete " + gridView.getCheckedItemCount() + " files?");

				txtCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogUtils.dismissDialog(dialog);
					}
				});

				txtConfirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogUtils.dismissDialog(dialog);
						// The dialog is dismissed first, so the progress dialog of the task is the
						// only one on screen.
						new DeleteTask().execute();
					}
				});

				dialog.show();
				break;

			case R.id.llMore:
				View popView = LayoutInflater.from(activity).inflate(R.layout.popup_menu_album_item, null);
				popView.findViewById(R.id.popupCopyTo).setOnClickListener(this);
				popView.findViewById(R.id.popupMoveTo).setOnClickListener(this);
				popView.findViewById(R.id.popupShare).setOnClickListener(this);

				final Window window = activity.getWindow();

				// Focusable and outside-touchable let a tap outside or the back key dismiss the
				// popup; the transparent background is part of what makes outside touches dismiss
				// it.
				popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);
				popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						WindowManager.LayoutParams params = window.getAttributes();
						params.alpha = 1f;
						window.setAttributes(params);
					}
				});

				// MediaUtils computes the x and y screen position from the anchor button and the
				// popup view.
				int[] location = MediaUtils.calculatePopupPosition(findViewById(R.id.llMore), popView);
				WindowManager.LayoutParams layoutParams = window.getAttributes();
				// The window is dimmed to 70% opacity while the popup is open, and the dismiss
				// listener restores it to 1.
				layoutParams.alpha = .7f;
				window.setAttributes(layoutParams);
				popupWindow.showAtLocation(popView, Gravity.START | Gravity.TOP, location[0], location[1]);
				break;

			case R.id.popupCopyTo:
				DialogUtils.dismissPopup(popupWindow);
				// Each popup action dismisses the popup before acting, which also restores the
				// window opacity.
				isCopy = true;
				showCopyMoveDialog();
				break;

			case R.id.popupMoveTo:
				DialogUtils.dismissPopup(popupWindow);
				isCopy = false;
				showCopyMoveDialog();
				break;

			case R.id.popupShare:
				DialogUtils.dismissPopup(popupWindow);
				new ShareTask().execute();
				break;
		}
	}

	public void showCopyMoveDialog() {
		final Dialog dialog = new Dialog(activity);
		dialog.setContentView(R.layout.dialog_move_copy);
		dialog.setCancelable(false);

		if (isCopy) {
			((TextView) dialog.findViewById(R.id.txtTitleBottomSheet)).setText("Copy To");
		} else {
			((TextView) dialog.findViewById(R.id.txtTitleBottomSheet)).setText("Move To");
		}

		dialog.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.dismissDialog(dialog);
			}
		});

		ListView listView = dialog.findViewById(R.id.listViewFolder);
		// The folder list shows the same GalleryData.albums entries, so the clicked position
		// indexes straight into that list.
		listView.setAdapter(new AlbumAdapter2(activity, GalleryData.albums));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DialogUtils.dismissDialog(dialog);
				// The target is the directory containing the album's cover file, not a path stored
				// on the album itself.
				destFolder = new File(GalleryData.albums.get(position).getMediaPath()).getParent();
				if (isCopy) {
					new CopyTask().execute();
				} else {
					new MoveTask().execute();
				}
			}
		});

		dialog.findViewById(R.id.txtDialogCreateNew).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.dismissDialog(dialog);
				final Dialog newAlbumDialog = new Dialog(activity);
				newAlbumDialog.setContentView(R.layout.dialog_create_new);
				final EditText editText = newAlbumDialog.findViewById(R.id.txtNewAlbum);
				newAlbumDialog.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogUtils.dismissDialog(newAlbumDialog);
					}
				});

				newAlbumDialog.findViewById(R.id.txtDialogConfirm).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String folderName = editText.getText().toString();
						// An empty name keeps the dialog open with an error; any other text is
						// used as a folder name under the gallery directory.
						if (folderName.isEmpty()) {
							editText.requestFocus();
							editText.setError("Album name can not be empty!");
						} else {
							File dir = new File(MediaUtils.getGalleryDirectory(), folderName);
							if (!dir.exists()) {
								// mkdir creates only one level, and an existing folder is reused.
								dir.mkdir();
							}
							destFolder = dir.getAbsolutePath();
							DialogUtils.dismissDialog(newAlbumDialog);
							if (isCopy) {
								new CopyTask().execute();
							} else {
								new MoveTask().execute();
							}
						}
					}
				});
				newAlbumDialog.show();
			}
		});
		dialog.show();
	}

	private void finishIfEmpty() {
		// Used after a task removes items; an empty list closes the screen and lets onBackPressed
		// remove the album entry.
		if (GalleryData.sortedMedia.size() <= 0) {
			onBackPressed();
		}
	}

	private class LoadAlbumTask extends AsyncTask<Void, Void, Void> {
		GalleryDbHelper db;

		@Override
		protected Void doInBackground(Void... params) {
			return loadItems(params);
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			onFinished(aVoid);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The list is cleared before loading and the adapter set to null, so onResume does not
			// refresh the grid while the list is filling.
			GalleryData.sortedMedia.clear();
			adapter = null;
			db = new GalleryDbHelper(activity);
		}

		protected Void loadItems(Void... params) {
			if (GalleryData.albumsLoaded) {
				// In favorites mode the shared list is replaced by a new list from the database
				// rather than filled in place.
				GalleryData.sortedMedia = db.getFavorites();
			} else {
				for (CustomMedia item : GalleryData.mediaList) {
					// Keeps only items of this bucket, in mediaList order, then sorts them by the
					// saved preference.
					if (item.getMediaBucketId().equals(bucketId)) {
						GalleryData.sortedMedia.add(item);
					}
				}
				MediaUtils.applySortPreference(activity);
			}
			return null;
		}

		protected void onFinished(Void aVoid) {
			super.onPostExecute(aVoid);
			db.close();

			// A null list ends the screen; an empty one only shows a toast and leaves the adapter
			// null, so the grid stays empty.
			if (GalleryData.sortedMedia == null) {
				finish();
			} else if (GalleryData.sortedMedia.size() > 0) {
				// The adapter and both listeners are attached only when there is something to
				// show.
				adapter = new AlbumAdapter(activity);
				gridView.setAdapter(adapter);
				gridView.setOnItemClickListener(new ItemClickListener());
				gridView.setMultiChoiceModeListener(new MultiChoiceListener());
			} else {
				Toast.makeText(activity, "No Image", Toast.LENGTH_SHORT).show();
			}
		}

		class ItemClickListener implements AdapterView.OnItemClickListener {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(activity, ShowImageActivity.class);
				// Passes the grid position; the viewer is given only this index.
				intent.putExtra(GalleryData.positionKey, position);
				startActivity(intent);
			}
		}

		class MultiChoiceListener implements AbsListView.MultiChoiceModeListener {
			@Override
			public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
				// Title and adapter follow each check change; the adapter redraws so the overlay
				// matches.
				mode.setTitle(gridView.getCheckedItemCount() + " Selected");
				adapter.setItemSelected(position, checked);
			}

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				actionMode = mode;
				// Starting in the true state makes the first select-all tap check every item.
				allSelected = true;
				// Creates a new checked array sized to the list at this moment; every task indexes
				// this array against sortedMedia, so the list must not change length while the
				// mode is open.
				adapter.initSelection();
				mode.getMenuInflater().inflate(R.menu.menu_select, menu);
				return true;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				switch (item.getItemId()) {
					case R.id.action_delete:
						final Dialog dialog = new Dialog(AlbumItemActivity.this);
						dialog.setContentView(R.layout.dialog_delete);
						TextView txtCancel = dialog.findViewById(R.id.txtDialogCancel);
						TextView txtConfirm = dialog.findViewById(R.id.txtDialogConfirm);
						TextView txtWarning = dialog.findViewById(R.id.txtWarning);
						txtWarning.setText("Are you sure you want to delete ?");

						txtCancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DialogUtils.dismissDialog(dialog);
							}
						});

						txtConfirm.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DialogUtils.dismissDialog(dialog);
								new DeleteTask().execute();
							}
						});
						dialog.show();
						break;

					case R.id.menu_copy:
						isCopy = true;
						showCopyMoveDialog();
						break;

					case R.id.menu_hide:
						new HideTask().execute();
						break;

					case R.id.menu_move:
						isCopy = false;
						showCopyMoveDialog();
						break;

					case R.id.menu_select:
						// Example: after the mode opens allSelected is true, so the first tap
						// takes the else branch, checks all items and sets it false; the next tap
						// clears them and sets it true again.
						if (!allSelected) {
							item.setIcon(R.mipmap.icon_select_all);
							allSelected = true;
							for (int i = 0; i < adapter.checked.length; i++) {
								adapter.checked[i] = false;
								gridView.setItemChecked(i, false);
							}
							mode.setTitle("0 Selected");
						} else {
							item.setIcon(R.mipmap.icon_select_none);
							allSelected = false;
							for (int i = 0; i < adapter.checked.length; i++) {
								adapter.checked[i] = true;
								gridView.setItemChecked(i, true);
							}
							mode.setTitle(gridView.getCheckedItemCount() + " Selected");
						}
						break;

					case R.id.menu_share:
						new ShareTask().execute();
						break;
				}
				// Returning false after any action leaves the mode open; the tasks close it
				// themselves when they finish.
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
				// Clears the checked flags and the sparse map, so the next action mode starts with
				// nothing selected, and redraws the grid without overlays.
				for (int i = 0; i < adapter.checked.length; i++) {
					adapter.checked[i] = false;
				}
				adapter.clearSelection();
				actionMode = null;
			}
		}
	}

	private class AlbumAdapter extends BaseAdapter {
		/**
		 * Holds only the checked positions; the boolean array next to it is what getView and the
		 * tasks read.
		 */
		private SparseBooleanArray checkedItems;
		/**
		 * Indexed by position in sortedMedia; it is null until initSelection runs.
		 */
		public boolean[] checked;
		Context context;

		public class ViewHolder{
			ImageView imageView;
			ImageView videoView;
			RelativeLayout selectedOverlay;
		}

		public AlbumAdapter(Context c) {
			context = c;
		}

		@Override
		public int getCount() {
			// The adapter keeps no copy of its own, so every change to the shared list shows on
			// the next redraw.
			return GalleryData.sortedMedia.size();
		}

		@Override
		public Object getItem(int i) {
			// Returns the position itself; callers use the position to index sortedMedia.
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		/**
		 * The position must be below the length given by initSelection, or the array write throws.
		 */
		public void setItemSelected(int i, boolean check) {
			checked[i] = check;
			if (check) {
				checkedItems.put(i, check);
			} else {
				checkedItems.delete(i);
			}
			notifyDataSetChanged();
		}

		public void clearSelection() {
			checkedItems.clear();
			notifyDataSetChanged();
		}

		public void initSelection() {
			checked = new boolean[GalleryData.sortedMedia.size()];
			checkedItems = new SparseBooleanArray();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycled cells reuse their holder from the view tag, so the three lookups run only
			// once per cell.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_album_item, null);
				viewHolder = new ViewHolder();
				viewHolder.imageView = convertView.findViewById(R.id.imgView);
				viewHolder.videoView = convertView.findViewById(R.id.imgVideo);
				viewHolder.selectedOverlay = convertView.findViewById(R.id.llSelected);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (GalleryData.sortedMedia.size() > 0) {
				// Outside the action mode the overlay is always hidden, so the checked array is
				// read only while it exists.
				if (actionMode == null) {
					viewHolder.selectedOverlay.setVisibility(View.GONE);
				} else if (checked[position]) {
					viewHolder.selectedOverlay.setVisibility(View.VISIBLE);
				} else {
					viewHolder.selectedOverlay.setVisibility(View.GONE);
				}

				try {
					// The bounds check keeps a stale position from reading past the end when the
					// list shrinks between redraws.
					if (GalleryData.sortedMedia != null && GalleryData.sortedMedia.size() > position) {
						// Media type 3 marks a video
						if (GalleryData.sortedMedia.get(position).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
							viewHolder.videoView.setVisibility(View.VISIBLE);
							Glide.with(context).load(GalleryData.sortedMedia.get(position).getMediaPath()).into(viewHolder.imageView);
						} else {
							viewHolder.videoView.setVisibility(View.GONE);
							Glide.with(context).load(GalleryData.sortedMedia.get(position).getMediaPath()).into(viewHolder.imageView);
						}
					}
				} catch (Exception e) { }
			}
			return convertView;
		}
	}

	private class ShareTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;
		/**
		 * Raw list of content or file URIs collected on the background thread and handed to the
		 * share call afterwards.
		 */
		ArrayList uris = new ArrayList();

		@Override
		protected Void doInBackground(Void... params) {
			return collectUris(params);
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			onFinished(aVoid);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage("Please wait..");
			progressDialog.show();
			uris.clear();
		}

		protected Void collectUris(Void... params) {
			int i = 0;
			// Reads adapter.checked, so the action mode must have been started at least once for
			// this array to exist.
			while (i < adapter.checked.length) {
				try {
					if (adapter.checked[i]) {
						File file = new File(GalleryData.sortedMedia.get(i).getMediaPath());

						try {
							// The authority must match a FileProvider declared in the app
							// manifest; a path outside its configured roots makes getUriForFile
							// throw.
							uris.add(FileProvider.getUriForFile(activity, "org.bramerel.gallery.album.picture1.provider", file));
						} catch (Exception e) {
							e.printStackTrace();
							// On that failure the item is shared through a plain file URI instead.
							uris.add(Uri.fromFile(file));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// After the try, so an item that throws is skipped.
				i++;
			}
			return null;
		}

		protected void onFinished(Void aVoid) {
			super.onPostExecute(aVoid);
			progressDialog.dismiss();
			// Ends the selection before the share sheet opens; onDestroyActionMode clears the
			// checked flags.
			if (actionMode != null) {
				actionMode.finish();
			}
			MediaUtils.shareImages(activity, uris);
		}
	}

	private class CopyTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;
		boolean failed;

		@Override
		protected Void doInBackground(Void... params) {
			return copyFiles(params);
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			onFinished(aVoid);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage("Please wait..");
			progressDialog.show();
		}

		protected Void copyFiles(Void... params) {
			try {
				// Positions refer to sortedMedia, which stays unchanged here because nothing is
				// removed from it during the copy.
				for (int i = adapter.checked.length - 1; i >= 0; i--) {
					if (adapter.checked[i]) {
						File srcFile = new File(GalleryData.sortedMedia.get(i).getMediaPath());
						// The copy keeps the source file name inside destFolder.
						File destFile = new File(destFolder, srcFile.getName());
						if (MediaUtils.copyFile(srcFile.getAbsolutePath(), destFile.getAbsolutePath())) {
							if (destFile.exists()) {
								MediaUtils.notifyMediaScanner(activity, destFile);
							}
						} else {
							// A single failed copy marks the whole run as failed, while the other
							// checked items are still copied.
							failed = true;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
			}
			return null;
		}

		protected void onFinished(Void aVoid) {
			super.onPostExecute(aVoid);
			progressDialog.dismiss();
			if (actionMode != null) {
				actionMode.finish();
			}
			try {
				// Clears AlbumFragment.shouldReload and schedules a timeline refresh one second
				// later; a missing fragment instance throws inside the runnable and is ignored.
				AlbumFragment.shouldReload = false;
				// Created in onPostExecute, on the main thread, so the refresh runs on the main
				// looper.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							TimeLineFragment.instance.refresh();
						} catch (Exception e) {
						}
					}
				}, 1000);
			} catch (Exception e) {
			}
			// The toast reports failure if any item failed or an exception stopped the loop.
			Toast.makeText(activity, failed ? "Copy failed" : "Copy successful", Toast.LENGTH_SHORT).show();
		}
	}

	private class MoveTask extends AsyncTask<Void, Void, Void> {
		GalleryDbHelper db;
		ProgressDialog progressDialog;
		// The handled entries leave sortedMedia on the UI thread, where the grid reads it.
		ArrayList<CustomMedia> removed = new ArrayList<>();

		@Override
		protected Void doInBackground(Void... params) {
			return moveFiles(params);
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			onFinished(aVoid);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			db = new GalleryDbHelper(activity);
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage("Please wait..");
			progressDialog.show();
		}

		protected Void moveFiles(Void... params) {
			try {
				// Each item is copied, scanned and then removed from its source, so it ends up
				// only in destFolder.
				for (int i = adapter.checked.length - 1; i >= 0; i--) {
					if (adapter.checked[i]) {
						File srcFile = new File(GalleryData.sortedMedia.get(i).getMediaPath());
						File destFile = new File(destFolder, srcFile.getName());
						if (MediaUtils.copyFile(srcFile.getAbsolutePath(), destFile.getAbsolutePath())) {
							if (destFile.exists()) {
								MediaUtils.notifyMediaScanner(activity, destFile);
								// If the original cannot be deleted, the new copy stays in
								// destFolder and the item stays in this list.
								if (MediaUtils.deleteMedia(activity, GalleryData.sortedMedia.get(i))) {
									db.removeFavorite(GalleryData.sortedMedia.get(i).getMediaId());
									removed.add(GalleryData.sortedMedia.get(i));
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onFinished(Void aVoid) {
			super.onPostExecute(aVoid);
			// Removing by object keeps the positions read during the loop valid until this point.
			GalleryData.sortedMedia.removeAll(removed);
			db.close();
			progressDialog.dismiss();
			// Ending the action mode also redraws the grid, because onDestroyActionMode calls
			// clearSelection.
			if (actionMode != null) {
				actionMode.finish();
			}
			try {
				AlbumFragment.shouldReload = false;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							TimeLineFragment.instance.refresh();
						} catch (Exception e) {
						}
					}
				}, 1000);
			} catch (Exception e) {
			}
			Toast.makeText(activity, "Move successful", Toast.LENGTH_SHORT).show();
			// Closes the screen when the move emptied the album.
			finishIfEmpty();
		}
	}

	private class DeleteTask extends AsyncTask<Void, Void, Void> {
		GalleryDbHelper db;
		ProgressDialog progressDialog;
		ArrayList<CustomMedia> removed = new ArrayList<>();

		@Override
		protected Void doInBackground(Void... params) {
			return deleteFiles(params);
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			onFinished(aVoid);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			db = new GalleryDbHelper(activity);
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage("Please wait..");
			progressDialog.show();
		}

		protected Void deleteFiles(Void... params) {
			try {
				// Positions map to sortedMedia, which the loop does not change; items that fail to
				// delete are simply not added to removed.
				for (int i = adapter.checked.length - 1; i >= 0; i--) {
					if (adapter.checked[i]) {
						if (MediaUtils.deleteMedia(activity, GalleryData.sortedMedia.get(i))) {
							db.removeFavorite(GalleryData.sortedMedia.get(i).getMediaId());
							removed.add(GalleryData.sortedMedia.get(i));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onFinished(Void aVoid) {
			super.onPostExecute(aVoid);
			// Only items whose deletion succeeded leave the list.
			GalleryData.sortedMedia.removeAll(removed);
			db.close();
			progressDialog.dismiss();
			if (actionMode != null) {
				actionMode.finish();
			}
			try {
				AlbumFragment.shouldReload = false;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							TimeLineFragment.instance.refresh();
						} catch (Exception e) {
						}
					}
				}, 1000);
			} catch (Exception e) {
			}
			Toast.makeText(activity, "Delete successful", Toast.LENGTH_SHORT).show();
			// Redraws after the list shrank, then closes the screen if nothing is left.
			adapter.notifyDataSetChanged();
			finishIfEmpty();
		}
	}

	private class HideTask extends AsyncTask<Void, Void, Void> {
		GalleryDbHelper db;
		ProgressDialog progressDialog;
		ArrayList<CustomMedia> removed = new ArrayList<>();

		@Override
		protected Void doInBackground(Void... params) {
			return hideFiles(params);
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			onFinished(aVoid);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			db = new GalleryDbHelper(activity);
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage("Please wait..");
			progressDialog.show();
		}

		protected Void hideFiles(Void... params) {
			try {
				// Each item is copied to the random name, the original is deleted, and the new
				// path is stored as hidden in the database.
				for (int i = adapter.checked.length - 1; i >= 0; i--) {
					if (adapter.checked[i]) {
						File srcFile = new File(GalleryData.sortedMedia.get(i).getMediaPath());
						// The hidden copy gets a random 30-character name in the same folder
						File destFile = new File(srcFile.getParent() + File.separator + new RandomStringGenerator(30).nextString());
						if (MediaUtils.copyFile(srcFile.getAbsolutePath(), destFile.getAbsolutePath())) {
							if (destFile.exists()) {
								// An original that cannot be deleted stays public, and its copy goes.
								if (!MediaUtils.deleteMedia(activity, GalleryData.sortedMedia.get(i))) {
									destFile.delete();
									continue;
								}
								// Recorded as hidden only after the original is gone, so a failed
								// delete leaves no hidden entry.
								db.insertHidden(GalleryData.sortedMedia.get(i), destFile.getAbsolutePath());
								db.removeFavorite(GalleryData.sortedMedia.get(i).getMediaId());
								removed.add(GalleryData.sortedMedia.get(i));
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onFinished(Void aVoid) {
			super.onPostExecute(aVoid);
			// Only items stored as hidden leave the visible list.
			GalleryData.sortedMedia.removeAll(removed);
			progressDialog.dismiss();
			db.close();
			if (actionMode != null) {
				actionMode.finish();
			}
			try {
				AlbumFragment.shouldReload = false;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							// The private screen is reloaded first so the new item shows there; if
							// either fragment instance is missing, the call throws and the rest of
							// the runnable is skipped.
							PrivateFragment.instance.reloadMedia();
							TimeLineFragment.instance.refresh();
						} catch (Exception e) {
						}
					}
				}, 1000);
			} catch (Exception e) {
			}
			Toast.makeText(activity, "Added to private", Toast.LENGTH_SHORT).show();
			adapter.notifyDataSetChanged();
			finishIfEmpty();
		}
	}

	private class AddFavoriteTask extends AsyncTask<Void, Void, Void> {
		GalleryDbHelper db;
		ProgressDialog progressDialog;

		@Override
		protected Void doInBackground(Void... params) {
			return addFavorites(params);
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			onFinished(aVoid);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			db = new GalleryDbHelper(activity);
			progressDialog = new ProgressDialog(AlbumItemActivity.this);
			progressDialog.setMessage("Please wait..");
			progressDialog.show();
		}

		protected Void addFavorites(Void... params) {
			try {
				// Nothing is removed from the list, so the grid keeps its content and only the
				// selection is ended.
				for (int i = adapter.checked.length - 1; i >= 0; i--) {
					if (adapter.checked[i]) {
						// A constraint violation on one item is logged and the loop goes on with
						// the rest.
						try {
							db.insertFavorite(GalleryData.sortedMedia.get(i));
						} catch (SQLiteConstraintException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onFinished(Void aVoid) {
			super.onPostExecute(aVoid);
			progressDialog.dismiss();
			db.close();
			if (actionMode != null) {
				actionMode.finish();
			}
			// The toast is shown whether or not any insert succeeded.
			Toast.makeText(activity, "Added to favorite", Toast.LENGTH_SHORT).show();
		}
	}

	private class UnfavoriteTask extends AsyncTask<Void, Void, Void> {
		GalleryDbHelper db;
		ProgressDialog progressDialog;
		ArrayList<CustomMedia> removed = new ArrayList<>();

		@Override
		protected Void doInBackground(Void... params) {
			return removeFromFavorites(params);
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			onFinished(aVoid);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			db = new GalleryDbHelper(activity);
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage("Please wait..");
			progressDialog.show();
		}

		protected Void removeFromFavorites(Void... params) {
			try {
				for (int i = adapter.checked.length - 1; i >= 0; i--) {
					if (adapter.checked[i]) {
						try {
							// An item is added to removed only if removeFavorite returned without
							// a constraint exception.
							db.removeFavorite(GalleryData.sortedMedia.get(i).getMediaId());
							removed.add(GalleryData.sortedMedia.get(i));
						} catch (SQLiteConstraintException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onFinished(Void aVoid) {
			super.onPostExecute(aVoid);
			// Removed items leave the list because this screen shows favorites when this button is
			// offered.
			GalleryData.sortedMedia.removeAll(removed);
			progressDialog.dismiss();
			db.close();
			if (actionMode != null) {
				actionMode.finish();
			}
			Toast.makeText(activity, "Remove from favorite", Toast.LENGTH_SHORT).show();
			// Redraws after the list shrank, then closes the screen if the last favorite was
			// removed.
			adapter.notifyDataSetChanged();
			finishIfEmpty();
		}
	}
}
