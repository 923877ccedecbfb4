/*
 * Shows the detail screen for either a classified ad or a company branch stored in Parse, chosen
 * by the host DetailActivity's isAD and isBranch flags. onCreate reads the object ids from the
 * launching intent. onActivityCreated then loads the object synchronously with ParseQuery, and
 * renderView fills the toolbar image, the static map tile, the info panel and the picture
 * carousel. A Handler timer, started in onResume and removed in onPause, creates a Geolocation
 * every minute, and each fix re-renders the info panel so the distance stays current. The floating
 * button stores likes for ads and favorites for branches, and the options menu offers share, rate,
 * about and report.
 */
package co.elrarix.ayudamotos.fragment.detail;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.elrarix.ayudamotos.AyudaMotosApplication;
import co.elrarix.ayudamotos.R;
import co.elrarix.ayudamotos.activity.main.DetailActivity;
import co.elrarix.ayudamotos.activity.main.MapActivity;
import co.elrarix.ayudamotos.dialog.AboutDialogFragment;
import co.elrarix.ayudamotos.fragment.GlobalOtherFragment;
import co.elrarix.ayudamotos.geolocation.Geolocation;
import co.elrarix.ayudamotos.geolocation.GeolocationListener;
import co.elrarix.ayudamotos.listener.AnimateImageLoadingListener;
import co.elrarix.ayudamotos.utility.LocationUtility;
import co.elrarix.ayudamotos.utility.Logcat;
import co.elrarix.ayudamotos.view.ObservableStickyScrollView;
import co.elrarix.ayudamotos.view.ViewState;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.model.LatLng;
import com.melnykov.fab.FloatingActionButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;
import com.parse.ParseUser;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.Date;
import java.util.List;

/**
 * Implements GeolocationListener so that the Geolocation objects created by the timer report back
 * to onGeolocationRespond and onGeolocationFail. The instance is retained across activity
 * recreation, so the loaded Parse objects, the view state and the flags below outlive any single
 * view hierarchy.
 */
public class DetailFragment extends GlobalOtherFragment implements GeolocationListener {

	/**
	 * Zoom level passed to getStaticMapUrl for the map tile of both kinds of detail.
	 */
	private static final int MAP_ZOOM = 14;
	/**
	 * Period of the location timer in milliseconds: 60 * 1000 = 60000, so a new Geolocation is
	 * created once a minute while the fragment is resumed.
	 */
	private static final long TIMER_DELAY = 60 * 1000;
	/**
	 * Fragment manager tag under which showAboutDialog shows the about dialog.
	 */
	private static final String DIALOG_ABOUT = "about";
	/**
	 * Divisor of the screen width for carousel tiles: each tile side is width / 1.3, so about one
	 * and a third tiles fit across the screen.
	 */
	private static final float INITIAL_ITEMS_COUNT = 1.3f;	

	/**
	 * Root of the inflated layout. It is set back to null in onDestroyView, and the geolocation
	 * callbacks test it so they skip work when no view exists.
	 */
	private View mRootView;
	/**
	 * Horizontal container to which renderSlider appends one ImageView per attachment.
	 */
	private LinearLayout mCarouselContainer;
	
	/**
	 * Analytics tracker fetched from the application on each resume; when it is null no screen hit
	 * is sent.
	 */
	private Tracker tracker;
	
	// Conditional Variables
	private DetailActivity activity;
	/**
	 * Last state shown through the show helpers, null until the first load. Because the instance
	 * is retained, onActivityCreated reads it to choose between reloading and re-rendering.
	 */
	private ViewState mViewState = null;
	/**
	 * Handler and runnable are built by setupTimer. startTimer posts the runnable and stopTimer
	 * removes it, so setupTimer in onActivityCreated must run before the startTimer call in
	 * onResume.
	 */
	private Handler mTimerHandler;
	private Runnable mTimerRunnable;
	/**
	 * Image options shared by the map tile and the carousel tiles: transparent while loading, a
	 * placeholder for an empty uri or a failed load, and cached in memory and on disk.
	 */
	private DisplayImageOptions mDisplayImageOptions;
	/**
	 * Intent extra keys read by handleExtras for the ad, branch and category ids.
	 */
	private static final String ad_key = "ad_id";
	private static final String suc_key = "company_branch_id";
	private static final String cat_key = "category_id";
	/**
	 * Ids taken from the intent extras. anuncioID and sucursalID are the object ids passed to
	 * ParseQuery.get in loadData, and categoriaID is forwarded to MapActivity for branches.
	 */
	private String anuncioID;
	private String sucursalID;
	private String categoriaID;
	/**
	 * Set to true after a like or a favorite is saved from the floating button in this fragment;
	 * once it is true, the button's click handler does nothing.
	 */
	private Boolean isFavorite = false;

	// Universal Image Loader
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Listener passed together with mDisplayImageOptions to displayImage for the map tile and the
	 * carousel tiles.
	 */
	private ImageLoadingListener mImageLoadingListener;
	
	// Parse Variables
	private ParseObject anuncio;
	/**
	 * Loaded ad and branch objects. loadData queries each one only when the matching activity flag
	 * is set, and the render methods read fields from them by name.
	 */
	private ParseObject sucursal;
	
	// Google Play Services
	private Geolocation mGeolocation = null;
	/**
	 * Most recent location fix, saved by onGeolocationRespond; the ad info panel shows the
	 * distance only once this is set.
	 */
	private Location mLocation = null;
	/**
	 * Attachment objects of the current ad or branch. renderViewToolbar fills the list for ads and
	 * renderSlider queries it again for either kind, then reads whichever list was stored last.
	 */
	private List<ParseObject> adjuntos;
	/**
	 * Whether the current user already has this branch among their favorites, as found by
	 * setIsFavorite or set after a save; when it is true, a tap on the button only shows a toast.
	 */
	private Boolean isFavoriteElement = false;
	
	// ========== Constructors ==========

	public DetailFragment() {}
	
	// ========== Methods ==========

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Marks that this fragment adds items to the options menu, which onCreateOptionsMenu
		// inflates.
		setHasOptionsMenu(true);
		// The retained instance keeps the fields above across configuration changes, and onCreate
		// does not run again for it, so the extras are read and the image options built only once.
		setRetainInstance(true);

        // The host must be a DetailActivity; its isAD and isBranch flags choose every rendering
        // branch below.
        activity = (DetailActivity) getActivity();
        
		// The activity may have no extras, in which case all three ids stay null.
		Bundle extras = getActivity().getIntent().getExtras();
        if(extras != null){
        	handleExtras(extras);
        }

        // Initialize objects
		mDisplayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(android.R.color.transparent)
				.showImageForEmptyUri(R.drawable.placeholder_photo)
				.showImageOnFail(R.drawable.placeholder_photo)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new SimpleBitmapDisplayer())
				.build();
		
		mImageLoadingListener = new AnimateImageLoadingListener();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reassigned here because a retained fragment is attached to a new activity after
		// recreation while onCreate does not run again; without this the field would still point
		// at the old activity.
		activity = (DetailActivity) getActivity();
		// Inflate the layout for this fragment
		mRootView = inflater.inflate(R.layout.fragment_poi_detail, container, false);
		
		// Get the carousel container
		mCarouselContainer = (LinearLayout) mRootView.findViewById(R.id.carousel);
		
		return mRootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// A first attach (null state) or an earlier network failure (OFFLINE) starts a fresh load.
		// For a retained instance that was showing CONTENT, the held objects are rendered into the
		// new view without another query.
		if ((mViewState == null) || (mViewState == ViewState.OFFLINE)) {
			loadData();
		} else if (mViewState == ViewState.CONTENT) {
			// Re-renders only when at least one object was loaded.
			if (anuncio != null || sucursal != null) {
				renderView();
				showContent();
			}
		} else if (mViewState == ViewState.PROGRESS) {
			// PROGRESS and EMPTY only restore the matching state on the activity; no data is
			// rendered for them.
			showProgress();
		} else if (mViewState == ViewState.EMPTY) {
			showEmpty();
		}
		
		// Set up the timer
		setupTimer();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Start the timer
		startTimer();
		
		// The startTimer call above posts the location runnable with no delay, so a location
		// request starts at once on every resume. The analytics screen hit is also sent on each
		// resume, and it is skipped when the application returns no tracker.
		tracker = ((AyudaMotosApplication) getActivity().getApplication()).getTracker();
		if (tracker != null) {
			tracker.setScreenName("Detail Ad - Fragment");
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}

	@Override
	public void onPause() {
		// Stopping the timer and then the current Geolocation ends location work while the
		// fragment is not in the foreground; the next onResume starts both again.
		super.onPause();
		
		// Stop the timer
		stopTimer();
		
		// Stop location updates
		if (mGeolocation != null) {
			mGeolocation.stop();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Clearing the root view lets the geolocation callbacks detect that no view exists;
		// otherwise the retained fragment would keep the old hierarchy referenced.
		mRootView = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		setUserVisibleHint(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		inflater.inflate(R.menu.menu_poi_detail, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		ParseUser currentUser = ParseUser.getCurrentUser();
		MenuItem report = menu.findItem(R.id.menu_report_ad);
		// Reporting is offered only for ads, so the report item is hidden whenever a branch is
		// shown.
		if (activity.isBranch) {
			report.setVisible(false);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		switch(item.getItemId()) {
		// Rate opens this app's store page, built from the package name, through startWebActivity.
		case R.id.menu_rate:
			// Start the Google Play Store through a web browser
			String uri = getString(R.string.app_store_uri, AyudaMotosApplication.getContext().getPackageName());
			startWebActivity(uri);
			break;
		case R.id.menu_about:
			// Show about dialog
			showAboutDialog();
			break;
		// Share sends the text from getPoiText with a fixed subject; nothing is sent while no
		// object has been loaded.
		case R.id.menu_share:
			// Share this activity
			if (anuncio != null) {
				startShareActivity(getString(R.string.fragment_poi_detail_share_subject),getPoiText());
			}
			if (sucursal != null) {
				startShareActivity(getString(R.string.fragment_poi_detail_share_subject),getPoiText());
			}
			
			break;
		case R.id.menu_report_ad:
			// Report asks for a comment and stores it; see reportElement.
			reportElement();
			break;
		default:
			// Items not handled here go to the superclass, and its return value becomes the
			// result.
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
	
	@Override
	public void onGeolocationRespond(Geolocation geolocation, final Location location) {
		// The update is handed to runTaskCallback and is acted on only while a view exists.
		runTaskCallback(new Runnable() {
			@Override
			public void run() {
				if (mRootView != null) {
					Logcat.d("Fragment.onGeolocationRespond(): " + location.getProvider() + " / " + location.getLatitude() + " / " + location.getLongitude() + " / " + new Date(location.getTime()).toString());
					
					// Save location
					mLocation = location;
					
					// Re-rendering the info panel of the loaded kind refreshes the distance text
					// with the new fix; nothing is rendered before the object has loaded.
					if(activity.isAD && anuncio != null){
						renderViewInfoAd();
					}
					if(activity.isBranch && sucursal != null){
						renderViewInfoBranch();
					}
					
				}
			}
		});
	}

	@Override
	public void onGeolocationFail(Geolocation geolocation) {
		// Failures are only logged. The timer keeps running, so the next tick tries again with a
		// new Geolocation.
		runTaskCallback(new Runnable() {
			@Override
			public void run() {
				if (mRootView != null) {
					Logcat.d("Fragment.onGeolocationFail()");
				}
			}
		});
	}
	
	// ========== Helper Methods ==========
	
	private void handleExtras(Bundle extras){
		// Each id is read only when its key is present, so the id for any missing key stays null.
		if (extras.containsKey(ad_key)) {
			anuncioID = extras.getString(ad_key);
        }
        if (extras.containsKey(suc_key)) {
        	sucursalID = extras.getString(suc_key);
        }
        if (extras.containsKey(cat_key)) {
        	categoriaID = extras.getString(cat_key);
        }
	}

	/**
	 * Load the data from the Parse server.
	 */
	private void loadData() {
		// Load data from Internet
		if(activity.isAD){
			// We query the classified's ID in the Parse server
			ParseQuery<ParseObject> query = ParseQuery.getQuery("anuncio");
			try {
				// query.get blocks until Parse answers and throws ParseException when the id is
				// not found or the network fails. In that case the empty or the offline state is
				// shown instead of the content.
				anuncio = query.get(anuncioID);
				// renderView runs only for a non-null result, and showContent is called in either
				// case once get returns.
				if( anuncio != null){
					renderView();
				}
				showContent();
			} catch(ParseException e){
				e.printStackTrace();
				if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
					showEmpty();
				} else {
					showOffline();
				}
			}
		}
		// Tested separately from isAD rather than as an alternative, so both blocks run when both
		// flags are set.
		if(activity.isBranch){
			// We query the branch's ID in the Parse server
			ParseQuery<ParseObject> query = ParseQuery.getQuery("sucursal");
			try {
				sucursal = query.get(sucursalID);
				if( sucursal != null){
					renderView();
					// setIsFavorite runs after renderView so that the floating button's icon
					// reflects the branch's favorite state; it makes its own blocking query.
					setIsFavorite();
				}
				showContent();
			} catch(ParseException e){
				e.printStackTrace();
				// Same split as for ads: a missing id shows the empty state, and any other Parse
				// error shows the offline state, which onActivityCreated retries on the next
				// attach.
				if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
					showEmpty();
				} else {
					showOffline();
				}
			}
		}

	}
	
	/**
	 * check if the branch is in the list of favorites of the user
	 */
	private void setIsFavorite(){
		// The floating button belongs to the activity's layout, so it is looked up through the
		// activity and not through mRootView.
		final FloatingActionButton floatingActionButton = (FloatingActionButton) getActivity().findViewById(R.id.fab);	
		ParseUser currentUser = ParseUser.getCurrentUser();
		if (currentUser != null){
			// Looks for a favorites row whose usuario points at the current user and whose
			// sucursal matches the inner query, which selects this branch by objectId.
			final ParseQuery<ParseObject> query_favoritos = ParseQuery.getQuery("favoritos");
			final ParseQuery<ParseObject> query_sucursal = ParseQuery.getQuery("sucursal");		
			query_sucursal.whereEqualTo("objectId", sucursal.getObjectId());
			// A pointer to the _User class is built from the current user's objectId, so the
			// comparison is by id.
			query_favoritos.whereEqualTo("usuario",ParseObject.createWithoutData("_User", currentUser.getObjectId()));
			query_favoritos.whereMatchesQuery("sucursal", query_sucursal);
			try {
				// getFirst blocks on the calling thread. When it raises a ParseException, the
				// catch below only logs it and leaves isFavoriteElement and the icon unchanged.
				ParseObject object = query_favoritos.getFirst();
				if (object != null){
					isFavoriteElement = true;
					floatingActionButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_favorite_checked));
				}else {
					isFavoriteElement = false;
					floatingActionButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_favorite_unchecked));
				}
			} catch (ParseException error) {	
				error.printStackTrace();
			}
		}else{
			// Without a logged-in user the branch always counts as not favorite.
			isFavoriteElement = false;
			floatingActionButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_favorite_unchecked));		
		}
	}
	
	
	/**
	 * Lets a logged-in user report the current ad with a comment. When a user is logged in but a
	 * branch is shown, nothing happens; without a user only a toast appears.
	 */
	public void reportElement(){
		final ParseUser usuario = ParseUser.getCurrentUser();
		
		if (usuario != null){
			if(activity.isAD){
				LayoutInflater factory = LayoutInflater.from(getActivity());
					// The dialog view is inflated without a parent because the AlertDialog hosts
					// it.
					final View view = factory.inflate(R.layout.fragment_report_dialog, null);
					final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
					final EditText comentario = (EditText) view.findViewById(R.id.editText_comentario);
					dialog.setView(view);
				
					dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Guardar", new DialogInterface.OnClickListener() {
				   
						public void onClick(DialogInterface dialog, int which) {				
							// Before saving, a background query checks whether this user has
							// already reported this ad, so this path stores at most one report per
							// user and ad.
							final ParseQuery<ParseObject> query = ParseQuery.getQuery("denuncio");
							query.whereEqualTo("usuario", usuario);
							query.whereEqualTo("anuncio", anuncio);

							query.findInBackground( new FindCallback<ParseObject>() {
								public void done (List<ParseObject> objects, ParseException e) {
									if (e == null) {
										// An existing report only shows a toast; no second row is
										// created.
										if(objects.size() > 0){
											Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Ya has denunciado este anuncio", Toast.LENGTH_LONG);
											toast.show();
										}else {																																				
											// The new report carries the user, the ad, the typed
											// comment and an estado flag set to true. save blocks
											// inside the find callback, and its success or failure
											// decides which toast is shown.
											final ParseObject denuncio = ParseObject.create("denuncio");											
											denuncio.put("usuario", usuario);
											denuncio.put("anuncio", anuncio);
											denuncio.put("comentario", comentario.getText().toString());
											denuncio.put("estado", true);
											
											try {
												denuncio.save();
												Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Denuncio enviado", Toast.LENGTH_LONG);
												toast.show();
											} catch (ParseException e1) {
												e1.printStackTrace();
												Log.d("score", "Error: " + e1.getMessage());
												Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Hubo un error al enviar su denuncia", Toast.LENGTH_LONG);
												toast.show();
											}
											
										}
									} else {
										Toast.makeText(getActivity().getApplicationContext(), "Hubo un error al enviar su denuncia", Toast.LENGTH_LONG).show();
									}
								}
							});					
							// The dialog is dismissed right after the background query starts,
							// before its result arrives; the callback reads the comment later from
							// the EditText, which still holds the text.
							dialog.dismiss();
						}
					});
					// Cancel only dismisses the dialog; nothing is queried or saved.
					dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog.show();
			}
        }else{
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Debe iniciar sesi\u00f3n para denunciar este anuncio", Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	
	/**
	 * Hide or show floating action button
	 * with animation
	 * 
	 * @param isShow whether to show the button
	 */
	private void showFloatingActionButton (boolean isShow) {
		
		// Showing applies only to branches, so for ads the button is never brought in by
		// scrolling.
		final FloatingActionButton fab = (FloatingActionButton) getActivity().findViewById(R.id.fab);		
		if (isShow) {
			
			if(activity.isBranch){
			
				// Scales from the 0 left by the hide animation up to 1 over 300 ms. The button
				// stays disabled while the animation runs, and the scroll listener acts only on an
				// enabled button, so scroll events during the animation cannot start a second one.
				fab.animate().scaleX(1).scaleY(1).setDuration(300)
			    .setInterpolator(new AccelerateDecelerateInterpolator())
			    .setListener(new Animator.AnimatorListener() {
	
					@Override
					public void onAnimationStart(Animator animation) {
	
						fab.show(false);
						fab.setVisibility(View.VISIBLE);
						fab.setEnabled(false);
					}
	
					@Override
					public void onAnimationEnd(Animator animation) {
	
						fab.setEnabled(true);
					}
	
					@Override
					public void onAnimationCancel(Animator animation) {
					}
	
					@Override
					public void onAnimationRepeat(Animator animation) {
					}
				});
			}
		}
		else {
			
			// Hiding fades the button to alpha 0 in 50 ms, and it is disabled until the fade ends
			// for the same reason as when showing.
			fab.animate().alpha(0).setDuration(50)
		    .setInterpolator(new AccelerateDecelerateInterpolator())
		    .setListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
					
					fab.setEnabled(false);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					
					// Resetting the scale to 0 and the alpha to 1 makes the next show start from
					// scale 0 and end fully opaque; GONE is the state the scroll listener tests
					// before showing again.
					fab.setScaleX(0);
					fab.setScaleY(0);
					fab.setAlpha(1f);		
					fab.hide(false);
					fab.setVisibility(View.GONE);
					fab.setEnabled(true);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			});
		}
	}

	/**
	 * Show the content with the latest data.
	 */
	private void showContent() {
		// Unlike the other states, content leaves the floating button alone; it appears once the
		// scroll listener sees the threshold crossed.
		activity.showContent();
		mViewState = ViewState.CONTENT;
	}

	/**
	 * Show a progress in place of the content.
	 */
	private void showProgress() {
		activity.showProgress();
		mViewState = ViewState.PROGRESS;
		// The progress, offline and empty states all hide the floating button.
		showFloatingActionButton(false);
	}

	/**
	 * Show a offline status in place of the content.
	 */
	private void showOffline() {
		activity.showOffline();
		mViewState = ViewState.OFFLINE;
		showFloatingActionButton(false);
	}

	/**
	 * Show a empty message in place of the content.
	 */
	private void showEmpty() {
		activity.showEmpty();
		mViewState = ViewState.EMPTY;
		showFloatingActionButton(false);
	}
	
	/**
	 * Render the view with the latest data.
	 */
	private void renderView() {
		// Render the view elements
		renderViewToolbar();
		
		// The toolbar is rendered first for both kinds, followed by the map tile, the info panel
		// and the carousel of the kind shown.
		if(activity.isAD){
			renderViewMap();
			renderViewInfoAd();
			renderSlider();
		}
		if(activity.isBranch){
			renderViewMap();
			renderViewInfoBranch();
			renderSlider();
		}
		
		
	}

	/**
	 * Render the toolbar elements of the view.
	 */
	private void renderViewToolbar() {
		// Sets up the collapsing image toolbar: the title and header image come from the loaded
		// object, a scroll listener fades the toolbar panels and parallaxes the image, and the
		// floating button gets its position and its like or favorite handler. The views are held
		// in finals so that the listeners can use them.
		final
		ObservableStickyScrollView observableStickyScrollView = (ObservableStickyScrollView) mRootView.findViewById(R.id.container_content);
		final
		FloatingActionButton floatingActionButton = (FloatingActionButton) getActivity().findViewById(R.id.fab);
		final
		View panelTopView = mRootView.findViewById(R.id.toolbar_image_panel_top);
		final
		View panelBottomView = mRootView.findViewById(R.id.toolbar_image_panel_bottom);
		final 
		ImageView imageView = (ImageView) mRootView.findViewById(R.id.toolbar_image_imageview);
		final
		TextView titleTextView = (TextView) mRootView.findViewById(R.id.toolbar_image_title);

		// Set the image
		
		if(activity.isAD){
			
			// For ads the title is the titulo field and the header image is the first attachment
			// only.
			titleTextView.setText(anuncio.getString("titulo"));
			try {
				// find blocks until the attachment relation query returns, and the list is stored
				// in the adjuntos field, which renderSlider later queries again.
				adjuntos = anuncio.getRelation("adjunto").getQuery().find();
				
				if (adjuntos != null && adjuntos.size() > 0) {
					ParseObject adjunto = adjuntos.get(0); // only the first picture
		        	String urlImg = "https://media.example/images/" + adjunto.getString("url");
		        	// loadImage fetches the bitmap without a target view, so the completion
		        	// callback sets it, with a white background, on the image view; after a failed
		        	// load the view keeps whatever it had.
		        	mImageLoader.loadImage(urlImg, new SimpleImageLoadingListener() {
		        		@Override
		        		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {				        			
		        			imageView.setBackgroundColor(Color.WHITE);									        			
		        			imageView.setImageBitmap(loadedImage);
		        		}
		        	});				
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}			
		}		
		if(activity.isBranch){
			// For branches the banner resource stays as the background beneath the company logo,
			// which is loaded only when the logo field is non-blank.
			imageView.setBackgroundResource(R.drawable.banner);
			
			titleTextView.setText(sucursal.getString("nombre"));
			if (sucursal.getParseObject("empresa") != null) {			
				try {
					// fetchIfNeeded downloads the company object only when its data is not yet
					// available locally, and it blocks until it has the data.
					ParseObject emp = sucursal.getParseObject("empresa").fetchIfNeeded();
					if(emp.getString("logo") != null && !emp.getString("logo").trim().isEmpty()){
						String urlImg = "https://media.example/images/" + emp.getString("logo");
						mImageLoader.loadImage(urlImg, new SimpleImageLoadingListener() {
			        		@Override
			        		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			        			imageView.setBackgroundColor(Color.WHITE);
			        			imageView.setImageBitmap(loadedImage);
			        		}
			        	});
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
            }			
		}

		// Prepare the scroll view listener (handling the fading of the action bar
		// background and the scrolling of the POI picture)
		observableStickyScrollView.setOnScrollViewListener(new ObservableStickyScrollView.ScrollViewListener() {

			// THRESHOLD is the scroll offset in pixels at which the toolbar is fully collapsed;
			// the fades, the paddings and the floating button all switch around it.
			private final int THRESHOLD = getResources().getDimensionPixelSize(R.dimen.toolbar_image_gap_height);
			private final int PADDING_LEFT = getResources().getDimensionPixelSize(R.dimen.toolbar_image_title_padding_right);
			private final int PADDING_BOTTOM = getResources().getDimensionPixelSize(R.dimen.global_spacing_xs);
			private final float SHADOW_RADIUS = 16.0f;

			// Previous offset, updated only when the styles are recomputed; it lets the listener
			// skip work while both the current offset and the last handled offset are past the
			// threshold.
			private int mPreviousY = 0;
			private ColorDrawable mTopColorDrawable = new ColorDrawable();
			private ColorDrawable mBottomColorDrawable = new ColorDrawable();

			@Override
			public void onScrollChanged(ObservableStickyScrollView scrollView, int x, int y, int oldx, int oldy) {
				// Scrolling past the threshold brings the button in, and scrolling back hides it.
				// Each happens only when the button is enabled, that is not in the middle of an
				// animation, and currently has the opposite visibility.
				if (y > THRESHOLD) {
					// Show the fab
					if (floatingActionButton.getVisibility() == View.GONE && floatingActionButton.isEnabled()) {
						showFloatingActionButton(true);
					}
				} else {
					// Hide the fab
					if (floatingActionButton.getVisibility() == View.VISIBLE && floatingActionButton.isEnabled()) {
						showFloatingActionButton(false);
					}
				}
				// The first offset past the threshold still takes the else branch and pins the
				// styles at their collapsed values; later offsets past it are skipped until the
				// view scrolls back below.
				if ((y > THRESHOLD) && (mPreviousY > THRESHOLD)) {
					// Stop scrolling parallax the picture
				} else {
					// Change the opacity of the background
					int alpha = (int) (y * (255.0f / THRESHOLD));
					if (alpha > 255) {
						alpha = 255;
					}
					// Both panels get the same fixed color at that alpha, and each panel keeps its
					// own drawable.
					mTopColorDrawable.setColor(Color.parseColor("#BF0413"));
					mTopColorDrawable.setAlpha(alpha);
					
					mBottomColorDrawable.setColor(Color.parseColor("#BF0413"));
					mBottomColorDrawable.setAlpha(alpha);
				
					// setBackground exists from API 16, and earlier versions use the older
					// setBackgroundDrawable.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						panelTopView.setBackground(mTopColorDrawable);
						panelBottomView.setBackground(mBottomColorDrawable);
					} else {
						panelTopView.setBackgroundDrawable(mTopColorDrawable);
						panelBottomView.setBackgroundDrawable(mBottomColorDrawable);
					}

					// Parallax the picture
					float translation = y / 2;
					imageView.setTranslationY(translation);

					// Change the padding of the title
					int paddingLeft = (int) (PADDING_LEFT * (float) y / (float) THRESHOLD);
					if (paddingLeft > PADDING_LEFT) {
						paddingLeft = PADDING_LEFT;
					}
					int paddingRight = PADDING_LEFT - paddingLeft;
					// Bottom padding shrinks from PADDING_BOTTOM to 0 as y nears THRESHOLD and is
					// clamped at 0 beyond it; with PADDING_BOTTOM 8, THRESHOLD 200 and y = 100 it
					// is 4.
					int paddingBottom = (int) (PADDING_BOTTOM * (float) (THRESHOLD - y) / (float) THRESHOLD);
					if (paddingBottom < 0) {
						paddingBottom = 0;
					}
					titleTextView.setPadding(paddingLeft, 0, paddingRight, paddingBottom);

					// Adjust the shadow of the title
					float radius = (SHADOW_RADIUS * (float) (THRESHOLD - y)) / THRESHOLD;
					titleTextView.setShadowLayer(radius, 0.0f, 0.0f, getResources().getColor(android.R.color.black));
					mPreviousY = y;
				}
			}
		});

		// Force the scroll view to be slightly scrolled
		observableStickyScrollView.post(new Runnable() {
			@Override
			public void run() {
				// Posted so that it runs after layout. It scrolls one pixel up from the current
				// offset, and any resulting scroll change reaches the listener above, which
				// applies the panel, title and button state for that offset.
				observableStickyScrollView.scrollTo(0, observableStickyScrollView.getScrollY() - 1);
			}
		});

		// Set the top margin of the fab
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) floatingActionButton.getLayoutParams();
		// Centers the button on the bottom edge of the collapsed toolbar: the top margin is the
		// collapsed height minus half the mini button size, so 168 px and 120 px give 108 px.
		params.topMargin = getResources().getDimensionPixelSize(R.dimen.toolbar_image_collapsed_height) - getResources().getDimensionPixelSize(R.dimen.fab_mini_size) / 2;
		floatingActionButton.setLayoutParams(params);

		floatingActionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				getResources().getDrawable(R.drawable.ic_menu_favorite_checked);
				
				// Once isFavorite is true, further taps do nothing for either kind.
				if (!isFavorite){				
					// For ads a tap increments the likes counter and saves it synchronously. On
					// success the icon turns checked and isFavorite blocks further likes; on
					// failure the icon stays unchecked and the tap can be repeated.
					if (activity.isAD){
						int likes = anuncio.getInt("likes");
						try {				
							anuncio.put("likes", likes + 1);					
							anuncio.save();
							isFavorite = true;
							floatingActionButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_favorite_checked));									
						} catch (ParseException e) {			
							e.printStackTrace();
							floatingActionButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_favorite_unchecked));				
						}
					}
					// For branches a tap needs a logged-in user and a branch not already known to
					// be a favorite.
					if (activity.isBranch){
						
						final ParseUser currentUser = ParseUser.getCurrentUser();
						
						if(currentUser != null){
							
							if (!isFavoriteElement){
								
								//Logica para guardar en Favoritos
								final ParseQuery<ParseObject> query_favoritos = ParseQuery.getQuery("favoritos");
								// Fetches the current user's favorites rows in the background; the
								// first returned row is the one updated, and the branch is added
								// to its sucursal relation.
								query_favoritos.whereEqualTo("usuario", currentUser);
								
								query_favoritos.findInBackground(new FindCallback<ParseObject>() {
	                                public void done(List<ParseObject> objects,ParseException e) {
	                                		                                	
	                                  	if (e == null) {
	                                  		
	                                  		if(objects.size() > 0) { // si ya hay una fila
	                                  			
	                                  			ParseObject favorites = objects.get(0);
	                                  			if (favorites.getRelation("sucursal") != null) {	                                  					                                  				
	                                  				
	                                  				 ParseRelation rel_sucursal = favorites
	                                  						.getRelation("sucursal");
	                                 					 rel_sucursal.add(sucursal);
	                                 					 try {
															// The save runs synchronously inside the background
															// callback. isFavorite becomes true only if it
															// succeeds, and that flag decides the icon below.
															favorites.save();
															isFavorite = true;
														} catch (ParseException e1) {															
															e1.printStackTrace();
														}
	                                 					 
	                                  				}
	                                  			}
	                                  			else //guardando en Favoritos porque no existe el registro
	                                  			{                                  					                                  			
	                                  					// When the user has no row yet, a new favorites row
	                                  					// is created holding the user and a relation
	                                  					// containing this branch, and it is saved
	                                  					// synchronously.
	                                  					ParseObject favoritos = ParseObject.create("favoritos");
	                                  					favoritos.put("usuario", currentUser);
	                                  					ParseRelation rel_favoritos = favoritos.getRelation("sucursal");
	                                  					rel_favoritos.add(sucursal);
	                                  					
	                                  					try {
															favoritos.save();
															isFavorite = true;
														} catch (ParseException e2) {															
															e2.printStackTrace();
														}
	                                  			}
	                                  			
	                                  			// The click guard required isFavorite to be false,
	                                  			// so here it is true only when one of the saves
	                                  			// above succeeded; it decides both isFavoriteElement
	                                  			// and the icon.
	                                  			if (isFavorite){
	                                  				isFavoriteElement = true;
	                                  				floatingActionButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_favorite_checked));
	                                  			}
	                                  			else{
	                                  				isFavoriteElement = false;
	                                  				floatingActionButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_favorite_unchecked));
	                                  			}
	                                  			
	                                  		}
	                                  		else{
	                                  			// A failed lookup leaves both flags and the icon as
	                                  			// they were.
	                                  			Toast.makeText(getActivity(), "Hubo un error al guardar en favoritos", Toast.LENGTH_SHORT).show();
	                                  		}
	                                  																					
	                                    }
	                                  });					       										
							}						
							else{
								Toast.makeText(getActivity(), "Ya es uno de sus favoritos", Toast.LENGTH_SHORT).show();
							}
							
						}
						else{
							Toast.makeText(getActivity(), "Dede iniciar sesi\u00f3n para ingresar esta empresa como una de sus favoritas", Toast.LENGTH_SHORT).show();
						}						
					}					
				}		
			}
		});	
	}
	
	
	/*
	 * Add Ad info to panel
	 */
	private void renderViewInfoAd() {
		
		// Shows the ad sections and hides the company and branch sections, then fills each field.
		// A text field is shown only when its value is non-null and, for strings, non-blank after
		// trim; otherwise it is set to GONE. This runs again on every location fix.
		LinearLayout detailCompany = (LinearLayout) mRootView.findViewById(R.id.container_detail_company),
                detailBranch = (LinearLayout) mRootView.findViewById(R.id.container_detail_branch),
                detailAd = (LinearLayout) mRootView.findViewById(R.id.container_detail_ad),
                detailProduct = (LinearLayout) mRootView.findViewById(R.id.container_detail_product),
                detailSlider = (LinearLayout) mRootView.findViewById(R.id.container_detail_slider),
                detailLocation = (LinearLayout) mRootView.findViewById(R.id.container_detail_location),
                detailMap = (LinearLayout) mRootView.findViewById(R.id.container_detail_map);
        detailAd.setVisibility(View.VISIBLE);
        detailProduct.setVisibility(View.VISIBLE);
        detailSlider.setVisibility(View.VISIBLE);
        detailLocation.setVisibility(View.VISIBLE);
        detailMap.setVisibility(View.VISIBLE);
        detailCompany.setVisibility(View.GONE);
        detailBranch.setVisibility(View.GONE);

        final TextView titulo = (TextView) mRootView.findViewById(R.id.fragment_poi_detail_info_titulo);
        final TextView descripcion = (TextView) mRootView.findViewById(R.id.fragment_poi_detail_info_descripcion);

        //product
        final TextView precio = (TextView) mRootView.findViewById(R.id.fragment_poi_detail_product_precio),
                tipo = (TextView) mRootView.findViewById(R.id.fragment_poi_detail_product_tipo_moto),
                marca = (TextView) mRootView.findViewById(R.id.fragment_poi_detail_product_marca),
                modelo = (TextView) mRootView.findViewById(R.id.fragment_poi_detail_product_modelo),
                ano = (TextView) mRootView.findViewById(R.id.fragment_poi_detail_product_ano),
                cilindraje = (TextView) mRootView.findViewById(R.id.fragment_poi_detail_product_cilindraje),
                kilometraje = (TextView) mRootView.findViewById(R.id.fragment_poi_detail_product_kilometraje),
                placa = (TextView) mRootView.findViewById(R.id.fragment_poi_detail_product_placa),
                color = (TextView) mRootView.findViewById(R.id.fragment_poi_detail_product_color),
                accesorios = (TextView) mRootView.findViewById(R.id.fragment_poi_detail_product_accesorios);

        //location

        final TextView contacto = (TextView) mRootView.findViewById(R.id.fragment_poi_detail_location_contacto),
                email = (TextView) mRootView.findViewById(R.id.fragment_poi_detail_location_email),
                telefono = (TextView) mRootView.findViewById(R.id.fragment_poi_detail_location_telefono),
                celular = (TextView) mRootView.findViewById(R.id.fragment_poi_detail_location_celular),
                whatsapp = (TextView) mRootView.findViewById(R.id.fragment_poi_detail_location_whatsapp),
                ubicacion = (TextView) mRootView.findViewById(R.id.fragment_poi_detail_location_ubicacion),
                distance = (TextView) mRootView.findViewById(R.id.fragment_poi_detail_info_distance);


        //Logica de la vista
	    if(anuncio.getString("descripcion") != null && !anuncio.getString("descripcion").trim().equals("")){
            descripcion.setText(anuncio.getString("descripcion"));
            descripcion.setVisibility(View.VISIBLE);
        }else{
            descripcion.setVisibility(View.GONE);
        }



        if (anuncio.getString("titulo") != null && !anuncio.getString("titulo").trim().equals("")){
            titulo.setText(anuncio.getString("titulo"));
            titulo.setVisibility(View.VISIBLE);
        }else{
            titulo.setVisibility(View.GONE);
        }

	    // The motorcycle and each object it references (type, model, brand, displacement) are
	    // fetched with fetchIfNeeded, which may block on the network. A ParseException at any step
	    // skips the remaining moto fields and leaves their visibility as it was.
	    if (anuncio.getParseObject("moto") != null) {
            try {
                final ParseObject moto = anuncio.getParseObject("moto").fetchIfNeeded();

                if (moto.getNumber("precio") != null){
                    // The price text is a dollar sign followed by the Number's toString, without
                    // grouping or currency formatting.
                    precio.setText("$"+moto.getNumber("precio"));
                    precio.setVisibility(View.VISIBLE);
                }else{
                    precio.setVisibility(View.GONE);
                }

                if (moto.getParseObject("tipoMoto") != null){
                    final ParseObject tipoMotoData = moto.getParseObject("tipoMoto").fetchIfNeeded();
                    tipo.setText(tipoMotoData.getString("nombre"));
                    tipo.setVisibility(View.VISIBLE);
                }else{
                    tipo.setVisibility(View.GONE);
                }

                // The brand comes from the model's marca pointer. When the model has no brand, the
                // brand view keeps its current visibility; only a missing model hides both views.
                if (moto.getParseObject("modelo") != null){
                    final ParseObject modeloData = moto.getParseObject("modelo").fetchIfNeeded();
                    if (modeloData.getParseObject("marca") != null) {
                        final ParseObject marcaData = modeloData.getParseObject("marca").fetchIfNeeded();
                        marca.setText(marcaData.getString("nombre"));
                        marca.setVisibility(View.VISIBLE);
                    }
                    modelo.setText(modeloData.getString("nombre"));
                    modelo.setVisibility(View.VISIBLE);
                }else{
                    marca.setVisibility(View.GONE);
                    modelo.setVisibility(View.GONE);
                }

                if (moto.getNumber("ano") != null){
                    ano.setText(String.valueOf(moto.getNumber("ano")));
                    ano.setVisibility(View.VISIBLE);
                }else{
                    ano.setVisibility(View.GONE);
                }

                if (moto.getParseObject("cilindraje") != null){
                    final ParseObject cilindrajeData = moto.getParseObject("cilindraje").fetchIfNeeded();
                    cilindraje.setText(cilindrajeData.getString("nombre"));
                    cilindraje.setVisibility(View.VISIBLE);
                }else{
                    cilindraje.setVisibility(View.GONE);
                }

                if (moto.getNumber("kilometraje") != null){
                    kilometraje.setText(String.valueOf(moto.getNumber("kilometraje")));
                    kilometraje.setVisibility(View.VISIBLE);
                }else{
                    kilometraje.setVisibility(View.GONE);
                }

                if (moto.getString("placa") != null && !moto.getString("placa").trim().equals("")){
                    placa.setText(moto.getString("placa"));
                    placa.setVisibility(View.VISIBLE);
                }else{
                    placa.setVisibility(View.GONE);
                }

                if (moto.getString("color") != null && !moto.getString("color").trim().equals("")){
                    color.setText(moto.getString("color"));
                    color.setVisibility(View.VISIBLE);
                }else{
                    color.setVisibility(View.GONE);
                }

                if (moto.getString("accesorios") != null && !moto.getString("accesorios").trim().equals("")){
                    accesorios.setText(moto.getString("accesorios"));
                    accesorios.setVisibility(View.VISIBLE);
                }else{
                    accesorios.setVisibility(View.GONE);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
	    }

        if (anuncio.getString("contacto") != null && !anuncio.getString("contacto").trim().equals("")){
            contacto.setText(anuncio.getString("contacto"));
            contacto.setVisibility(View.VISIBLE);
        }else{
            contacto.setVisibility(View.GONE);
        }

        if (anuncio.getString("telefono") != null && !anuncio.getString("telefono").trim().equals("")){
            telefono.setText(anuncio.getString("telefono"));
            telefono.setVisibility(View.VISIBLE);
            // Tapping a phone field opens the dialer with that number through startCallActivity,
            // and the whatsapp field below uses the same dialer intent.
            telefono.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startCallActivity(anuncio.getString("telefono"));
                }
            });
        }else{
            telefono.setVisibility(View.GONE);
        }

        if (anuncio.getString("celular") != null && !anuncio.getString("celular").trim().equals("")){
            celular.setText(anuncio.getString("celular"));
            celular.setVisibility(View.VISIBLE);
            celular.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startCallActivity(anuncio.getString("celular"));
                }
            });
        }else{
            celular.setVisibility(View.GONE);
        }

        if (anuncio.getString("whatsapp") != null && !anuncio.getString("whatsapp").trim().equals("")){
            whatsapp.setText(anuncio.getString("whatsapp"));
            whatsapp.setVisibility(View.VISIBLE);
            whatsapp.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startCallActivity(anuncio.getString("whatsapp"));
                }
            });
        }else{
            whatsapp.setVisibility(View.GONE);
        }


        // The location text is the department, then a comma, then the city, and it is set only
        // when the city has a department.
        if (anuncio.getParseObject("ciudad") != null) {

            try {
                final ParseObject ciudad = anuncio.getParseObject("ciudad").fetchIfNeeded();
                if (ciudad.getParseObject("departamento") != null){
                    final ParseObject departamento = ciudad.getParseObject("departamento").fetchIfNeeded();
                    ubicacion.setText(departamento.getString("nombre")+", "+ciudad.getString("nombre"));
                    ubicacion.setVisibility(View.VISIBLE);
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }

        }else{
            ubicacion.setVisibility(View.GONE);
        }


        // The email comes from the ad's owner user, fetched if needed, and tapping it opens a mail
        // composer addressed to it.
        if (anuncio.getParseUser("usuario") != null) {

            try {
                final ParseUser user = anuncio.getParseUser("usuario").fetchIfNeeded();
                if (user.getString("email") != null && !user.getString("email").trim().equals("")){
                    email.setText(user.getString("email"));
                    email.setVisibility(View.VISIBLE);
                    email.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            startEmailActivity(user.getString("email"));
                        }
                    });
                }else{
                    email.setVisibility(View.GONE);
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

		// The distance needs both a location fix and the ad's geopoint. LocationUtility returns it
		// in meters and formats it in metric or non-metric units, and tapping it opens driving
		// directions to the ad.
		if (mLocation != null && anuncio.getParseGeoPoint("mapa") != null) {
			
			// Calculate the distance between the POI and the current location
			LatLng myLocation = new LatLng(this.mLocation.getLatitude(), this.mLocation.getLongitude());
			
			LatLng poiLocation = new LatLng(anuncio.getParseGeoPoint("mapa").getLatitude(), anuncio.getParseGeoPoint("mapa").getLongitude());
			
			double distanceMeters = LocationUtility.getDistance(myLocation, poiLocation);
			boolean isMetric = LocationUtility.isMetricSystem();
			
			distance.setText(LocationUtility.getDistanceString(distanceMeters, isMetric));
			

            distance.setVisibility(View.VISIBLE);
			
			distance.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	                // Launch the navigation
	            	startNavigateActivity(anuncio.getParseGeoPoint("mapa").getLatitude(), anuncio.getParseGeoPoint("mapa").getLongitude());
	            }
	        });
		}else{
            distance.setVisibility(View.GONE);
        }
	}

	/*
	 * Add branch info to panel
	 */
	private void renderViewInfoBranch() {
		
		// Mirrors the ad layout: hides the ad, product and location sections and shows the map,
		// company and branch sections, while the slider section is left to renderSlider. It is
		// called from renderView and again on every location fix.
		LinearLayout detailCompany = (LinearLayout) mRootView.findViewById(R.id.container_detail_company),
                detailBranch = (LinearLayout) mRootView.findViewById(R.id.container_detail_branch),
                detailAd = (LinearLayout) mRootView.findViewById(R.id.container_detail_ad),
                detailProduct = (LinearLayout) mRootView.findViewById(R.id.container_detail_product),
                detailLocation = (LinearLayout) mRootView.findViewById(R.id.container_detail_location),
                detailMap = (LinearLayout) mRootView.findViewById(R.id.container_detail_map);
        detailAd.setVisibility(View.GONE);
        detailProduct.setVisibility(View.GONE);
        detailLocation.setVisibility(View.GONE);
        detailMap.setVisibility(View.VISIBLE);
        detailCompany.setVisibility(View.VISIBLE);
        detailBranch.setVisibility(View.VISIBLE);


        final TextView description = (TextView) mRootView.findViewById(R.id.fragment_comapny_detail_description);
        final TextView website = (TextView) mRootView.findViewById(R.id.fragment_company_detail_website),
                facebook = (TextView) mRootView.findViewById(R.id.fragment_company_detail_facebook),
                twitter = (TextView) mRootView.findViewById(R.id.fragment_company_detail_twitter),
                instagram = (TextView) mRootView.findViewById(R.id.fragment_company_detail_instagram);
        //detalles de la sucursal
        final TextView whatsapp = (TextView) mRootView.findViewById(R.id.fragment_branch_detail_whatsapp),
                nombre = (TextView) mRootView.findViewById(R.id.fragment_branch_detail_nombre),
                direccion = (TextView) mRootView.findViewById(R.id.fragment_branch_detail_direccion),
                ciudad = (TextView) mRootView.findViewById(R.id.fragment_branch_detail_ciudad),
                telefono = (TextView) mRootView.findViewById(R.id.fragment_branch_detail_telefono),
                servicios = (TextView) mRootView.findViewById(R.id.fragment_branch_detail_servicios),
                marcas = (TextView) mRootView.findViewById(R.id.fragment_branch_detail_marcas),
                accesorios = (TextView) mRootView.findViewById(R.id.fragment_branch_detail_accesorios);

        website.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String url = "http://"+website.getText().toString();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        facebook.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String url = "http://"+facebook.getText().toString();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        twitter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String url = "http://"+twitter.getText().toString();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        instagram.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String url = "http://"+instagram.getText().toString();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        // Website and description come from the company object, fetched if needed; a fetch failure
        // leaves both views as they were.
        if (sucursal.getParseObject("empresa") != null) {

            try {
                final ParseObject empresa = sucursal.getParseObject("empresa").fetchIfNeeded();
                if (empresa.getString("website") != null && !empresa.getString("website").trim().equals("")){
                    website.setText(empresa.getString("website"));
                    website.setVisibility(View.VISIBLE);
                }else{
                    website.setVisibility(View.GONE);
                }
                if (empresa.getString("descripcion") != null && !empresa.getString("descripcion").trim().equals("")){
                    description.setText(empresa.getString("descripcion"));
                    description.setVisibility(View.VISIBLE);
                }else{
                    description.setVisibility(View.GONE);
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        if (sucursal.getString("facebook") != null && !sucursal.getString("facebook").trim().equals("")){
            facebook.setText(sucursal.getString("facebook"));
            facebook.setVisibility(View.VISIBLE);
        }else{
            facebook.setVisibility(View.GONE);
        }

        if (sucursal.getString("twitter") != null && !sucursal.getString("twitter").trim().equals("")){
            twitter.setText(sucursal.getString("twitter"));
            twitter.setVisibility(View.VISIBLE);
        }else{
            twitter.setVisibility(View.GONE);
        }

        if (sucursal.getString("instagram") != null && !sucursal.getString("instagram").trim().equals("")){
            instagram.setText(sucursal.getString("instagram"));
            instagram.setVisibility(View.VISIBLE);
        }else{
            instagram.setVisibility(View.GONE);
        }

        if (sucursal.getString("whatsapp") != null && !sucursal.getString("whatsapp").trim().equals("")){
            whatsapp.setText(sucursal.getString("whatsapp"));
            whatsapp.setVisibility(View.VISIBLE);
            whatsapp.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startCallActivity(sucursal.getString("whatsapp"));
                }
            });
        }else{
            whatsapp.setVisibility(View.GONE);
        }

        if (sucursal.getString("nombre") != null && !sucursal.getString("nombre").trim().equals("")){
            nombre.setText(sucursal.getString("nombre"));
            nombre.setVisibility(View.VISIBLE);
        }else{
            nombre.setVisibility(View.GONE);
        }

        if (sucursal.getString("direccion") != null && !sucursal.getString("direccion").trim().equals("")){
            direccion.setText(sucursal.getString("direccion"));
            direccion.setVisibility(View.VISIBLE);
        }else{
            direccion.setVisibility(View.GONE);
        }


        // Unlike the ad panel, the branch shows the city first and the department second, and only
        // when the department name is non-blank.
        if (sucursal.getParseObject("ciudad") != null) {

            try {
                final ParseObject ciudadData = sucursal.getParseObject("ciudad").fetchIfNeeded();
                if (ciudadData.getParseObject("departamento") != null){
                    final ParseObject departamentoData = ciudadData.getParseObject("departamento").fetchIfNeeded();
                    if((departamentoData.getString("nombre") != null && !departamentoData.getString("nombre").trim().equals(""))){
                        ciudad.setText(ciudadData.getString("nombre")+", "+departamentoData.getString("nombre"));
                        ciudad.setVisibility(View.VISIBLE);
                    }

                }

            } catch (ParseException e) {
                e.printStackTrace();
            }

        }else{
            ciudad.setVisibility(View.GONE);
        }

        // Here telefono is stored as a number, so String.valueOf converts it both for display and
        // for dialing.
        if (sucursal.getNumber("telefono") != null) {
            telefono.setText(String.valueOf(sucursal.getNumber("telefono")));
            telefono.setVisibility(View.VISIBLE);
            telefono.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startCallActivity(String.valueOf(sucursal.getNumber("telefono")));
                }
            });
        }else{
            telefono.setVisibility(View.GONE);
        }

        //MARCAS
        String marcasString = "";
        // Brands are loaded from the relation with a blocking find and joined with comma
        // separators, skipping blank names, so the names A, blank and B give A, B. A non-empty
        // relation whose names are all blank still shows the view, with empty text.
        if (sucursal.getRelation("marca") != null) {
            try {
                List<ParseObject> marcasData = sucursal.getRelation("marca").getQuery().find();
                int tam = marcasData.size();

                if (tam > 0) {
                    for (int i = 0; i < tam; i++){
                        ParseObject marca = marcasData.get(i);
                        if((marca.getString("nombre") != null && !marca.getString("nombre").trim().equals(""))){
                            if (marcasString.isEmpty()){
                                marcasString = marca.getString("nombre");
                            }else{
                                marcasString = marcasString+", "+marca.getString("nombre");
                            }
                        }
                    }

                    marcas.setText(marcasString);
                    marcas.setVisibility(View.VISIBLE);

                }else{
                    marcas.setVisibility(View.GONE);
                }


            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else{
            marcas.setVisibility(View.GONE);
        }

        //SERVICIOS
        String servicioString = "";
        // Same join as for brands, over the servicio relation.
        if (sucursal.getRelation("servicio") != null) {
            try {
                List<ParseObject> servicioData = sucursal.getRelation("servicio").getQuery().find();
                int tam = servicioData.size();

                if (tam > 0) {
                    for (int i = 0; i < tam; i++){
                        ParseObject servc = servicioData.get(i);
                        if((servc.getString("nombre") != null && !servc.getString("nombre").trim().equals(""))){
                            if (servicioString.isEmpty()){
                                servicioString = servc.getString("nombre");
                            }else{
                                servicioString = servicioString+", "+servc.getString("nombre");
                            }
                        }
                    }

                    servicios.setText(servicioString);
                    servicios.setVisibility(View.VISIBLE);

                }else{
                    servicios.setVisibility(View.GONE);
                }


            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else{
            servicios.setVisibility(View.GONE);
        }

        //ACCESORIOS
        String accesoriosString = "";
        // Same join again, over the accesorio relation.
        if (sucursal.getRelation("accesorio") != null) {
            try {
                List<ParseObject> accesorioData = sucursal.getRelation("accesorio").getQuery().find();
                int tam = accesorioData.size();

                if (tam > 0) {
                    for (int i = 0; i < tam; i++){
                        ParseObject accesorio = accesorioData.get(i);
                        if((accesorio.getString("nombre") != null && !accesorio.getString("nombre").trim().equals(""))){
                            if (accesoriosString.isEmpty()){
                                accesoriosString = accesorio.getString("nombre");
                            }else{
                                accesoriosString = accesoriosString+", "+accesorio.getString("nombre");
                            }
                        }
                    }

                    accesorios.setText(accesoriosString);
                    accesorios.setVisibility(View.VISIBLE);

                }else{
                    accesorios.setVisibility(View.GONE);
                }


            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else{
            accesorios.setVisibility(View.GONE);
        }
	}

	/**
	 * Render the map tile of the view.
	 */
	private void renderViewMap() {
		// Loads a static map image of the ad or branch location, then wires the tile and the
		// explore button to MapActivity and the navigate button to directions.
		final ImageView imageView = (ImageView) mRootView.findViewById(R.id.fragment_poi_detail_map_image);
		final ViewGroup wrapViewGroup = (ViewGroup) mRootView.findViewById(R.id.fragment_poi_detail_map_image_wrap);
		final Button exploreButton = (Button) mRootView.findViewById(R.id.fragment_poi_detail_map_explore);
		final Button navigateButton = (Button) mRootView.findViewById(R.id.fragment_poi_detail_map_navigate);
		// The maps API key comes from string resources and is put into the static map URL.
		final String key = getString(R.string.maps_api_key);
		String url = "";

		if(activity.isAD){
			if(anuncio != null){
				if (anuncio.getParseGeoPoint("mapa") != null) {
					url = getStaticMapUrl(key, anuncio.getParseGeoPoint("mapa").getLatitude(), anuncio.getParseGeoPoint("mapa").getLongitude(), MAP_ZOOM);
				}else{
					// Without a geopoint the map is centered at 0,0. If neither flag is set, url
					// stays empty and the image loader shows the empty-uri placeholder from
					// mDisplayImageOptions.
					url = getStaticMapUrl(key, 0, 0, MAP_ZOOM);
				}
			}
		}
		if(activity.isBranch){
			if(sucursal != null){
				if (sucursal.getParseGeoPoint("mapa") != null) {
					url = getStaticMapUrl(key, sucursal.getParseGeoPoint("mapa").getLatitude(), sucursal.getParseGeoPoint("mapa").getLongitude(), MAP_ZOOM);
				}else{
					url = getStaticMapUrl(key, 0, 0, MAP_ZOOM);
				}
			}
		}
		
		// Download the image
		mImageLoader.displayImage(url, imageView, mDisplayImageOptions, mImageLoadingListener);

		// Prepare buttons
		wrapViewGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Launch the navigation to the map
				startMapActivity();
			}
		});
		exploreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Launch the navigation to the map
				startMapActivity();
			}
		});
		navigateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Launch the navigation
				
				if(activity.isAD && anuncio != null){
					if (anuncio.getParseGeoPoint("mapa") != null) {
						startNavigateActivity(anuncio.getParseGeoPoint("mapa").getLatitude(), anuncio.getParseGeoPoint("mapa").getLongitude());
					}
				}
				if(activity.isBranch && sucursal != null){
					if (sucursal.getParseGeoPoint("mapa") != null) {
						startNavigateActivity(sucursal.getParseGeoPoint("mapa").getLatitude(), sucursal.getParseGeoPoint("mapa").getLongitude());
					}
				}
			}
		});
	}

	private void renderSlider(){
		// Fills the horizontal carousel with one square image per attachment, each opening a
		// zoomable dialog on tap, and hides the slider section when there are no attachments.
		LinearLayout slider = (LinearLayout) mRootView.findViewById(R.id.container_detail_slider);
		
		if(activity.isAD){
			if (anuncio.getRelation("adjunto") != null) {
	            try {
					// The attachment list is queried again here and replaces the list from
					// renderViewToolbar; a failed query keeps the previous list.
					adjuntos = anuncio.getRelation("adjunto").getQuery().find();
				} catch (ParseException e) {
					e.printStackTrace();
				}
	        }
		}
		
		if(activity.isBranch){
			if (sucursal.getRelation("adjunto") != null) {
				try {
					adjuntos = sucursal.getRelation("adjunto").getQuery().find();
				} catch (ParseException e) {
					e.printStackTrace();
				}
	        }
		}
		
        if(adjuntos != null && adjuntos.size() > 0){        	
        	slider.setVisibility(View.VISIBLE);
        	
        	final DisplayMetrics displayMetrics = new DisplayMetrics();
        	getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

	        // The tile side is the screen width divided by 1.3, truncated: 1080 px gives 830 px,
	        // so one tile and part of the next are visible.
	        final int imageWidth = (int) (displayMetrics.widthPixels / INITIAL_ITEMS_COUNT);
	
	        // Create the main carousel adapters
	        for (int i = 0; i < adjuntos.size(); i++) {
	        	
	        	final ImageView imageItem = new ImageView(DetailActivity.context);
	        	
	        	String urlImg = "https://media.example/images/" + adjuntos.get(i).getString("url");
	        	// Each tile loads asynchronously with the shared options and listener.
	        	mImageLoader.displayImage(urlImg, imageItem, mDisplayImageOptions, mImageLoadingListener);
	        	
	        	// Width and height are both imageWidth, so every tile is square.
	        	imageItem.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageWidth));
	        	
	        	imageItem.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						
						// The zoom dialog uses the tile's picture; a tap before it has one (the
						// transparent loading color) does nothing.
						if (!(imageItem.getDrawable() instanceof BitmapDrawable)) {
							return;
						}
						Bitmap bitmap = ((BitmapDrawable) imageItem.getDrawable()).getBitmap();					
									
						LayoutInflater factory = LayoutInflater.from(activity);
						final View view_dialog = factory.inflate(R.layout.layout_page_image, null);
						final AlertDialog dialog = new AlertDialog.Builder(activity).create();
						ImageViewTouch image = (ImageViewTouch) view_dialog.findViewById(R.id.img_view_pager);					
						image.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
						// FIT_IF_BIGGER scales the bitmap down only when it is larger than the
						// view.
						image.setImageBitmap(bitmap, null, ImageViewTouchBase.ZOOM_INVALID, ImageViewTouchBase.ZOOM_INVALID);								
						dialog.setView(view_dialog);						
						dialog.show();
					}
				});
	        	
	        	// Tiles are appended to mCarouselContainer and never replace existing children.
	        	mCarouselContainer.addView(imageItem);
	        }
			
        }else{
        	slider.setVisibility(View.GONE);
        }		
		
	}
	
	/**
	 * Set up the timer that periodically requests location updates.
	 */
	private void setupTimer() {
		// Create a handler for the timer
		mTimerHandler = new Handler();

		// Create a runnable for the handler
		mTimerRunnable = new Runnable() {
			@Override
			public void run() {
				Logcat.d("Fragment.timerRunnable()");
				
				// Request location updates
				mGeolocation = null;
				// Each tick replaces the previous Geolocation with a new one that reports to this
				// fragment, then reschedules itself every TIMER_DELAY milliseconds until stopTimer
				// removes it.
				mGeolocation = new Geolocation((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE), DetailFragment.this);

				// Re-run this runnable in the future
				mTimerHandler.postDelayed(this, TIMER_DELAY);
			}
		};
	}

	/**
	 * Start the timer again after it was paused.
	 */
	private void startTimer() {
		// A delay of 0 runs the first tick as soon as the main loop is free, so every resume
		// starts a location request at once.
		mTimerHandler.postDelayed(mTimerRunnable, 0);
	}

	/**
	 * Pause the timer.
	 */
	private void stopTimer() {
		// Removes the pending tick, so no new Geolocation is created while the fragment is paused.
		mTimerHandler.removeCallbacks(mTimerRunnable);
	}

	/**
	 * Get the text representation of the displayed ad or branch.
	 * 
	 * @return the text representation
	 */
	private String getPoiText() {
		// Builds a plain-text summary whose parts are separated by blank lines. For an ad with
		// titulo T, contacto C, no descripcion and telefono 555 the text is T, a blank line, C, a
		// blank line, 555. For a branch it lists the name, address, city name and phone number.
		StringBuilder builder = new StringBuilder();

		if ( activity.isAD && anuncio != null) {
				builder.append(anuncio.getString("titulo"));
				builder.append("\n\n");			
				if (anuncio.getString("contacto") != null && !anuncio.getString("contacto").trim().equals("")){
					builder.append(anuncio.getString("contacto"));
		            builder.append("\n\n");
				}
		        if (anuncio.getString("descripcion") != null && !anuncio.getString("descripcion").trim().equals("")){
		        	builder.append(anuncio.getString("descripcion"));
		            builder.append("\n\n");
				}
		        if (anuncio.getString("telefono") != null && !anuncio.getString("telefono").trim().equals("")){
		        	builder.append(anuncio.getString("telefono"));
		        }
		}
		
		if ( activity.isBranch && sucursal != null) {
				builder.append(sucursal.getString("nombre"));
				builder.append("\n\n");					
		        if (sucursal.getString("direccion") != null && !sucursal.getString("direccion").trim().equals("")){
		        	builder.append(sucursal.getString("direccion"));
		            builder.append("\n\n");
				}
		        if (sucursal.getParseObject("ciudad") != null) {
		            try {
		                final ParseObject ciudad = sucursal.getParseObject("ciudad").fetchIfNeeded();
		                if (ciudad.getString("nombre") != null && !ciudad.getString("nombre").trim().equals("")){
		                	builder.append(ciudad.getString("nombre"));
		                    builder.append("\n\n");
		                }
		            } catch (ParseException e) {
		                e.printStackTrace();
		            }
		        }
		        if (sucursal.getNumber("telefono") != null) {
		        	builder.append(sucursal.getNumber("telefono"));
		        }
		}

		return builder.toString();
	}

	/**
	 * Get the url to the static map image.
	 * 
	 * @param key the maps API key
	 * @param lat the latitude of the location
	 * @param lon the longitude of the location
	 * @param zoom the zoom level
	 * @return the url
	 */
	private String getStaticMapUrl(String key, double lat, double lon, int zoom) {
		// Colors the marker with the theme's colorAccent. The attribute is resolved to an ARGB int
		// and the mask drops the alpha byte, so 0xFF2196F3 becomes 0x2196f3 in the URL.
		TypedValue typedValue = new TypedValue();
	    getActivity().getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
	    int markerColor = typedValue.data;
	    
	    // Get the hex string
	    String markerColorHex = String.format("0x%06x", (0xffffff & markerColor));
	    
		// size 320x320 with scale 2 requests a 640x640 pixel image, and %7C is the URL-encoded
		// vertical bar between the marker color and its position.
		return "https://maps.googleapis.com/maps/api/staticmap" + 
				"?key=" + key +
				"&size=320x320" +
				"&scale=2" +
				"&maptype=roadmap" +
				"&zoom=" + zoom + 
				"&center=" + lat + "," + lon +
				"&markers=color:" + markerColorHex + "%7C" + lat + "," + lon;
	}

	/**
	 * Show the about dialog fragment.
	 */
	private void showAboutDialog() {
		DialogFragment newFragment = AboutDialogFragment.newInstance();
		// Sets this fragment as the target with request code 0, so the dialog can reach it through
		// getTargetFragment.
		newFragment.setTargetFragment(this, 0);
		newFragment.show(getFragmentManager(), DIALOG_ABOUT);
	}
	
	/**
	 * Launch the Map Activity to display the detailed location.
	 */
	private void startMapActivity() {
		// Ads pass their object id and coordinates, and branches also pass categoriaID; without a
		// geopoint a toast is shown instead.
		if(activity.isAD && anuncio != null){
			if (anuncio.getParseGeoPoint("mapa") != null) {
				Intent intent = MapActivity.newIntent(getActivity(), anuncio.getObjectId(), anuncio.getParseGeoPoint("mapa").getLatitude(), anuncio.getParseGeoPoint("mapa").getLongitude());
				startActivity(intent);
			}else{
				Toast.makeText(DetailActivity.context, "No se proporcion\u00f3 una localizaci\u00f3n geografica para este clasificado", Toast.LENGTH_LONG).show();
			}
		}
		if(activity.isBranch && sucursal != null){
			if (sucursal.getParseGeoPoint("mapa") != null) {
				Intent intent = MapActivity.newIntent(getActivity(), sucursal.getObjectId(), sucursal.getParseGeoPoint("mapa").getLatitude(), sucursal.getParseGeoPoint("mapa").getLongitude(),categoriaID);
				startActivity(intent);
			}else{
				Toast.makeText(DetailActivity.context, "No se proporcion\u00f3 una localizaci\u00f3n geografica para este clasificado", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Launch the Share Activity to share this Poi.
	 * @param subject the subject of the message
	 * @param text the text of the message
	 */
	private void startShareActivity(String subject, String text) {
		// A missing share target is caught and ignored, so the menu tap does nothing.
		try {
	        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
	        intent.setType("text/plain");
	        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
	        intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
	        startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * Launch the web browser functionality to open the uri
	 * @param uri the uri to open
	 */
	private void startWebActivity(String uri) {
		// A missing browser is caught and ignored in the same way.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}
	
	private void startCallActivity(String phoneNumber) {
	    try {
	        // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
	        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
	        startActivity(intent);
	    } catch (ActivityNotFoundException e) {
	    }
	}
	
	private void startEmailActivity(String email) {
	    try {
	        // A mailto URI with ACTION_SENDTO opens an email app addressed to the given address.
	        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
	        startActivity(intent);
	    } catch (ActivityNotFoundException e) {
	    }
	}
	
	/**
	 * Launch the Directions in Google Maps
	 * 
	 * @param latitude the latitude of the destination
	 * @param longitude the longitude of the destination
	 */
	private void startNavigateActivity(double latitude, double longitude) {
		try {
			String format = "http://maps.google.com/maps?daddr=%s,%s";
			// The coordinates are written with Double.toString into the daddr parameter, so 4.6
			// and -74.08 give daddr=4.6,-74.08.
			String uri = String.format(format, Double.toString(latitude), Double.toString(longitude));
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}
}
