/*
 * Represents a booked ticket: booking id, cinema and movie as both names and optional full
 * objects, format flags, hall, start time, seats, file references for a QR code and a pass file, a
 * retrieve code and numeric ids. Most fields have plain getters and setters with no validation,
 * and two flags track whether the ticket is redeemed and loaded. A static helper returns the
 * reflected Type of the class for APIs that deserialize by Type.
 */
package de.talraro.talraro.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class CINUserTicket {
    private String bookingTransactionId;
    private String cinema;
    /**
     * The object fields sit beside the plain name strings and numeric ids and are set separately,
     * so a ticket may hold a name and id while the matching object stays null until set.
     */
    private CINCinema cinemaObject;
    private String movie;
    private CINMovieBulk movieBulkObject;
    private boolean type3d;
    private boolean typeOV;
    private boolean typeOmU;
    private String hall;
    /**
     * Start time is kept as raw text; no parsing or format check happens here.
     */
    private String startTime;
    private List<CINSeat> seats;
    private String qrCodeFile;
    private String retrieveCode;
    private String passBookFile;
    private int cinemaId;
    private int movieBulkId;
    private boolean isRedeemed;
    /**
     * Both flags default to false and change only through their setters.
     */
    private boolean isLoaded;
    private CINTarifSummary tarifSummary;

    public CINCinema getCinemaObject() {
        return cinemaObject;
    }

    public CINMovieBulk getMovieBulkObject() {
        return movieBulkObject;
    }

    public void setCinemaObject(CINCinema cinemaObject) {
        this.cinemaObject = cinemaObject;
    }

    public void setMovieBulkObject(CINMovieBulk movieBulkObject) {
        this.movieBulkObject = movieBulkObject;
    }

    /**
     * Builds an anonymous TypeToken subclass so Gson can capture CINUserTicket as a
     * java.lang.reflect.Type; a new token is created on each call, and the result can be passed to
     * methods that take a Type.
     */
    public static Type getDefaultType() {
        return new TypeToken<CINUserTicket>() {
        }.getType();
    }

    /**
     * May be null; no default summary is created.
     */
    public CINTarifSummary getTarifSummary() {
        return tarifSummary;
    }

    public void setTarifSummary(CINTarifSummary tarifSummary) {
        this.tarifSummary = tarifSummary;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }

    public boolean isRedeemed() {
        return isRedeemed;
    }

    public String getRetrieveCode() {
        return retrieveCode;
    }

    public void setRetrieveCode(String retrieveCode) {
        this.retrieveCode = retrieveCode;
    }

    public void setRedeemed(boolean redeemed) {
        isRedeemed = redeemed;
    }

    public String getBookingTransactionId() {
        return bookingTransactionId;
    }

    public String getCinema() {
        return cinema;
    }

    public String getMovie() {
        return movie;
    }

    public boolean isType3d() {
        return type3d;
    }

    public boolean isTypeOV() {
        return typeOV;
    }

    public boolean isTypeOmU() {
        return typeOmU;
    }

    public String getHall() {
        return hall;
    }

    public String getStartTime() {
        return startTime;
    }

    public List<CINSeat> getSeats() {
        return seats;
    }

    public String getQrCodeFile() {
        return qrCodeFile;
    }

    public String getPassBookFile() {
        return passBookFile;
    }

    public int getCinemaId() {
        return cinemaId;
    }

    public int getMovieBulkId() {
        return movieBulkId;
    }


    public void setBookingTransactionId(String bookingTransactionId) {
        this.bookingTransactionId = bookingTransactionId;
    }

    public void setCinema(String cinema) {
        this.cinema = cinema;
    }

    public void setMovie(String movie) {
        this.movie = movie;
    }

    public void setType3d(boolean type3d) {
        this.type3d = type3d;
    }

    public void setTypeOV(boolean typeOV) {
        this.typeOV = typeOV;
    }

    public void setTypeOmU(boolean typeOmU) {
        this.typeOmU = typeOmU;
    }

    public void setHall(String hall) {
        this.hall = hall;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setSeats(List<CINSeat> seats) {
        this.seats = seats;
    }

    public void setQrCodeFile(String qrCodeFile) {
        this.qrCodeFile = qrCodeFile;
    }

    public void setPassBookFile(String passBookFile) {
        this.passBookFile = passBookFile;
    }

    public void setCinemaId(int cinemaId) {
        this.cinemaId = cinemaId;
    }

    public void setMovieBulkId(int movieBulkId) {
        this.movieBulkId = movieBulkId;
    }

}
