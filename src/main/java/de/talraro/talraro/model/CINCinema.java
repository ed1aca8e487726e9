/*
 * Holds one cinema with its address, contact links, coordinates and e-ticket flag, all read-only
 * through getters. Identity rests on cinemaId alone, and getDefaultCollectionType supplies the
 * Gson type for a list of cinemas.
 */
package de.talraro.talraro.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class CINCinema extends CINModelObject {

    // API attributes
    private String cinemaId;
    private String name;
    private String street;
    private String postcode;
    private String city;
    private String phonenumber;
    private String homepage;
    private double latitude;
    private double longitude;
    private boolean eTicket;
    private String agbUrl;
    private String dataSecurityUrl;

    public String getCinemaId() {
        return cinemaId;
    }

    public String getName() {
        return name;
    }

    public String getStreet() {
        return street;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getCity() {
        return city;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public String getHomepage() {
        return homepage;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Builds a new LatLng on each call from the stored coordinates.
     */
    public LatLng getLocation() {
        return new LatLng(latitude, longitude);
    }

    public boolean iseTicket() {
        return eTicket;
    }

    public String getAgbUrl() {
        return agbUrl;
    }

    public String getDataSecurityUrl() {
        return dataSecurityUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CINCinema)) {
            return false;
        }
        CINCinema other = (CINCinema) o;
        // Only cinemaId is compared, so two objects with the same id but different names or
        // addresses are equal; two with null ids are equal too.
        return cinemaId != null ? cinemaId.equals(other.cinemaId) : other.cinemaId == null;
    }

    @Override
    public int hashCode() {
        // Matches equals: the same id gives the same hash, and a null id gives 0.
        return cinemaId != null ? cinemaId.hashCode() : 0;
    }

    public static Type getDefaultCollectionType() {
        // The anonymous subclass keeps the generic argument, so the Type is List<CINCinema> rather
        // than a raw List.
        return new TypeToken<List<CINCinema>>(){}.getType();
    }

}
