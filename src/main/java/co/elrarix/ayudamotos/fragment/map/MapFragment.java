/*
 * The map is requested in onCreate, and all the work happens in onMapReady, where MapActivity's
 * static isAD, hasFilter and isNear flags choose one of four paths. A single item is fetched by id
 * with the camera already on the coordinates from the extras. A search builds nested Parse queries
 * and hands them to findPois: anuncio over moto over modelo, or sucursal over empresa over user.
 * Every marker goes through addMarker, which records it in mPois so an info window click opens the
 * matching detail.
 */
package co.elrarix.ayudamotos.fragment.map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import co.elrarix.ayudamotos.AyudaMotosApplication;
import co.elrarix.ayudamotos.activity.main.DetailActivity;
import co.elrarix.ayudamotos.activity.main.MapActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The map of MapActivity. What it shows comes from the activity's extras and static mode flags:
 * one ad or one branch at its coordinates, the ads or branches of a search (with the same filters
 * as the result lists), or a category's branches around the user. Tapping a marker's info window
 * opens the detail of its ad or branch.
 */
public class MapFragment extends SupportMapFragment implements OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener {

    /**
     * Zoom level used for every camera move in this fragment.
     */
    private static final float ZOOM = 14;

    private GoogleMap mMap;
    private Intent mIntent;
    /**
     * Filled only by addMarker, so each marker placed here has its ParseObject in this map.
     */
    private Map<Marker, ParseObject> mPois = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        mMap.setOnInfoWindowClickListener(this);
        // Read here and kept, because the info window handler later needs the category id from the
        // same extras.
        mIntent = getActivity().getIntent();

        // The order matters. An ad search needs both flags, so isAD alone falls through to the
        // single ad. A branch search or near-me list is checked before the single-branch fallback.
        if (MapActivity.isAD && MapActivity.hasFilter) {
            findAds();
        } else if (MapActivity.isAD) {
            // Missing coordinate extras default to 0, which puts the camera at latitude 0,
            // longitude 0.
            showPoi("anuncio", mIntent.getStringExtra(MapActivity.EXTRA_AD_ID),
                    mIntent.getDoubleExtra(MapActivity.EXTRA_AD_LATITUDE, 0),
                    mIntent.getDoubleExtra(MapActivity.EXTRA_AD_LONGITUDE, 0));
        } else if (MapActivity.hasFilter || MapActivity.isNear) {
            findBranches();
        } else {
            showPoi("sucursal", mIntent.getStringExtra(MapActivity.EXTRA_BRANCH_ID),
                    mIntent.getDoubleExtra(MapActivity.EXTRA_BRANCH_LATITUDE, 0),
                    mIntent.getDoubleExtra(MapActivity.EXTRA_BRANCH_LONGITUDE, 0));
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        ParseObject poi = mPois.get(marker);
        if (poi.getClassName().equals("anuncio")) {
            // Ads open with their id alone; branches also pass the category id from the extras.
            startActivity(DetailActivity.newIntent(getActivity(), poi.getObjectId()));
        } else {
            startActivity(DetailActivity.newIntent(getActivity(), poi.getObjectId(),
                    mIntent.getStringExtra(MapActivity.EXTRA_CATEGORY_ID)));
        }
    }

    /** One ad or branch: its marker at the given coordinates, titled once it is fetched. */
    private void showPoi(String className, String id, final double latitude, final double longitude) {
        final LatLng position = new LatLng(latitude, longitude);
        // The camera moves at once, before the fetch. The marker appears only if the fetch
        // succeeds, so a failure leaves the map centred on an empty spot.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, ZOOM));
        ParseQuery.getQuery(className).getInBackground(id, new GetCallback<ParseObject>() {
            public void done(ParseObject poi, ParseException e) {
                if (e == null) {
                    // The marker uses the passed coordinates, not any location stored on the
                    // fetched object.
                    addMarker(poi, position);
                } else {
                    Log.d("score", "Error: " + e.getMessage());
                }
            }
        });
    }

    private void findAds() {
        // Ads are filtered through their moto: each non-empty extra narrows the moto or modelo
        // subquery, and the ad query keeps only ads whose moto matches.
        ParseQuery<ParseObject> queryAnuncios = ParseQuery.getQuery("anuncio");
        ParseQuery<ParseObject> queryModelo = ParseQuery.getQuery("modelo");
        ParseQuery<ParseObject> queryMoto = ParseQuery.getQuery("moto");
        String ciudadId = mIntent.getStringExtra(MapActivity.EXTRA_CITY_ID);
        String marcaId = mIntent.getStringExtra(MapActivity.EXTRA_MARCA);
        String modeloId = mIntent.getStringExtra(MapActivity.EXTRA_MODELO);
        String tipoMotoId = mIntent.getStringExtra(MapActivity.EXTRA_TIPO_MOTO);
        String cilindrajeId = mIntent.getStringExtra(MapActivity.EXTRA_CILINDRAJE);

        if (ciudadId != null && !ciudadId.isEmpty()) {
            queryAnuncios.whereEqualTo("ciudad", ParseObject.createWithoutData("ciudad", ciudadId));
        }
        if (marcaId != null && !marcaId.isEmpty()) {
            // A model filter applies only together with a brand; without a brand id the model id
            // is ignored.
            if (modeloId != null && !modeloId.isEmpty())
                queryModelo.whereEqualTo("objectId", modeloId);
            queryModelo.whereEqualTo("marca", ParseObject.createWithoutData("marca", marcaId));
            // Without a brand, queryMoto gets no model constraint and matches any model.
            queryMoto.whereMatchesQuery("modelo", queryModelo);
        }
        if (tipoMotoId != null && !tipoMotoId.isEmpty()) {
            queryMoto.whereEqualTo("tipoMoto", ParseObject.createWithoutData("tipoMoto", tipoMotoId));
        }
        if (cilindrajeId != null && !cilindrajeId.isEmpty()) {
            queryMoto.whereEqualTo("cilindraje", ParseObject.createWithoutData("cilindraje", cilindrajeId));
        }
        // Always applied, so even with no filters set, an ad must point to a moto that the moto
        // query matches.
        queryAnuncios.whereMatchesQuery("moto", queryMoto);
        queryAnuncios.whereEqualTo("estado", true);
        findPois(queryAnuncios);
    }

    /** The active branches of the category's companies; in a search, also of its city and filter. */
    private void findBranches() {
        ParseQuery<ParseUser> queryUser = ParseUser.getQuery();
        ParseQuery<ParseObject> queryEmpresa = ParseQuery.getQuery("empresa");
        ParseQuery<ParseObject> queryCompanyBranch = ParseQuery.getQuery("sucursal");

        if (MapActivity.hasFilter) {
            String filterId = mIntent.getStringExtra(MapActivity.EXTRA_FILTER_ID);
            // Search type 2 filters by accessory and 3 by brand; any other value, including the
            // default 0, adds no filter.
            switch (mIntent.getIntExtra(MapActivity.EXTRA_COMPANY_SEARCH_TYPE, 0)) {
                case 2:
                    if (filterId != null)
                        queryCompanyBranch.whereEqualTo("accesorio", ParseObject.createWithoutData("accesorio", filterId));
                    break;
                case 3:
                    if (filterId != null)
                        queryCompanyBranch.whereEqualTo("marca", ParseObject.createWithoutData("marca", filterId));
                    break;
            }
            // Filtered searches always restrict to the city in MapActivity.cityParse, which must
            // be set beforehand.
            queryCompanyBranch.whereEqualTo("ciudad",
                    ParseObject.createWithoutData("ciudad", MapActivity.cityParse.getObjectId()));
        } else if (AyudaMotosApplication.lastLocation != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                    AyudaMotosApplication.lastLocation.getLatitude(),
                    AyudaMotosApplication.lastLocation.getLongitude()), ZOOM));
        }
        // The category selects users, the users select companies, and the companies select
        // branches; MapActivity.categoryParse must be set for any branch search.
        queryUser.whereEqualTo("categoria",
                ParseObject.createWithoutData("categoria", MapActivity.categoryParse.getObjectId()));
        queryEmpresa.whereMatchesQuery("usuario", queryUser);
        queryCompanyBranch.whereMatchesQuery("empresa", queryEmpresa);
        queryCompanyBranch.whereEqualTo("estado", true);
        findPois(queryCompanyBranch);
    }

    /** A marker for each result with a location; the camera goes to the first unless placed. */
    private void findPois(ParseQuery<ParseObject> query) {
        // Most recently updated first, so the first marker placed is the newest result.
        query.orderByDescending("updatedAt");
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> pois, ParseException e) {
                if (e != null) {
                    Log.d("score", "Error: " + e.getMessage());
                    return;
                }
                for (ParseObject poi : pois) {
                    // Results without a mapa point get no marker.
                    ParseGeoPoint point = poi.getParseGeoPoint("mapa");
                    if (point != null) {
                        LatLng position = new LatLng(point.getLatitude(), point.getLongitude());
                        if (mMap.getCameraPosition() == null) {
                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, ZOOM));
                        }
                        addMarker(poi, position);
                    }
                }
            }
        });
    }

    /** Ads show their first photo when the results list stored it; branches their category's marker. */
    private void addMarker(ParseObject poi, LatLng position) {
        boolean isAd = poi.getClassName().equals("anuncio");
        // Ads are titled by their titulo field, branches by their nombre.
        MarkerOptions options = new MarkerOptions().position(position)
                .title(poi.getString(isAd ? "titulo" : "nombre"));
        Bitmap image = isAd ? AyudaMotosApplication.mapMarkersLogo.get(poi.getObjectId())
                : AyudaMotosApplication.imgCategoriaMarcador;
        if (image != null) {
            options.icon(BitmapDescriptorFactory.fromBitmap(image));
        }
        // The marker returned by the map is the key used later when its info window is tapped.
        mPois.put(mMap.addMarker(options), poi);
    }
}
