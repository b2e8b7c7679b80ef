// STAND-IN server of the app's web services, not the real service: its data, loaded from store.json
// and changed in memory by the requests.

package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in server's data: what the app's web services would keep in their databases.
 * It is loaded from a JSON data file (store.json) when a server is made, lives in memory, and is
 * changed by the requests that change something (a new user, a device registration, survey
 * answers, ...). The data file itself is never written.
 *
 * Field names are those of the data file.
 */
public class Store {

    /** Where the data file sits, relative to the project folder (the working directory of tests). */
    public static final String DEFAULT_DATA_FILE = "stubs/server/standin/store.json";

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public App app = new App();
    public FormatInformation formatInformation = new FormatInformation();
    public List<Country> countries = new ArrayList<>();
    public List<User> users = new ArrayList<>();
    public List<Device> devices = new ArrayList<>();
    public List<Kaeru> products = new ArrayList<>();
    public List<Bank> banks = new ArrayList<>();
    public List<Authorizer> authorizers = new ArrayList<>();
    public List<Station> stations = new ArrayList<>();
    public List<Notification> notifications = new ArrayList<>();
    public List<SurveyAnswer> surveyAnswers = new ArrayList<>();
    public List<Mail> mails = new ArrayList<>();
    /** Usage events the app uploaded (registerApplicationLog), as it sent them. */
    public List<com.google.gson.JsonObject> logEvents = new ArrayList<>();
    // tab 2 (promotions): news, campaigns, and the reports computed from the cards' transactions
    public List<Promotion> promotions = new ArrayList<>();
    public List<Campaign> campaigns = new ArrayList<>();
    public List<Report> reports = new ArrayList<>();
    public List<Transaction> transactions = new ArrayList<>();

    // ---------------------------------------------------------------- records

    /** Facts about the app and its services. */
    public static class App {
        /** The current version code of the app; a higher one than the installed app forces an update. */
        public int androidCodeVersion;
        /** Path of the payment web service on this server (the address is this server's own). */
        public String paymentPath = "/ws/";
        public Document terms = new Document();
        public Document policy = new Document();
    }

    /** A text the user must accept; id 0 means there is none. */
    public static class Document {
        public int id;
        public String text = "";
    }

    /** Number format of the site (restAppMobile.aspx/getFormatInformation). */
    public static class FormatInformation {
        public String numberGroupSeparator = ",";
        public String numberDecimalSeparator = ".";
        public String currencySymbol = "";
        public int numberDecimalDigits;
        public int volumeDecimalDigits;
        public int priceDecimalDigits;
        public int amountDecimalDigits;
    }

    public static class Country {
        public String idCountry;
        public String name;
        public String iso;
        /** The key of the country's REST api (login and putDeviceInfo "apiKeyConnect"). */
        public String apiKey;
    }

    public static class User {
        public String idUser;
        public int idCompany;
        public String firstName = "";
        public String lastName = "";
        public String email;
        public String password;
        public String phone = "";
        public String pictureUrl = "";
        public String idCountry;
        /** The user name at the Nectar site; empty for a user that is not a Nectar user. */
        public String necUser = "";
        /** The session token handed out at login ("nectarToken"). */
        public String token = "";
        public int selfManagement;
        public int paymentQr;
        public int syncNectar;
        /** Id of the terms the user accepted last (0: none). */
        public int acceptedTerms;
        /** Id of the privacy policy the user accepted last (0: none). */
        public int acceptedPolicy;
        public String dateCreated = "";
    }

    /** A phone registered through putDeviceInfo, known by its push token. */
    public static class Device {
        public String idMobileDevice;
        public String idUser;
        public String token;
        public String model = "";
        public String systemName = "";
        public String systemVersion = "";
        public String type = "";
        public String uuid = "";
        /** 1: the session on this device was closed elsewhere; the next registration logs it out. */
        public int closeSession;
        public String lastRegistration = "";
    }

    /** A fuel product (kaeru) as offered at the stations. */
    public static class Kaeru {
        public String kaeruID;
        public String productID;
        /** "product" or "list". */
        public String type;
        public String name;
    }

    public static class Bank {
        public int id;
        public String name;
    }

    /** A payment processor that serves stations. */
    public static class Authorizer {
        public String necAuthorizer;
        public String name;
    }

    public static class Station {
        public String ns;
        public String name;
        public String idCountry;
        public double lat;
        public double lon;
        public String address = "";
        public int islands;
        public int pumps;
        /** Name of the app's drawable for the marker; null leaves it to the app's default. */
        public String iconName;
        /** Paths below the site address. */
        public String photo = "";
        public String image = "";
        public List<Integer> banks = new ArrayList<>();
        public List<String> authorizers = new ArrayList<>();
        /** Location policy (region) levels. */
        public int necUPolicy;
        public int necMPolicy;
        public int necLPolicy;
        public List<Price> prices = new ArrayList<>();
    }

    public static class Price {
        public String kaeruID;
        public String productID;
        public String kaeru;
        public double price;
    }

    /** A survey delivered to the users with their cards. */
    public static class Notification {
        public int idNotification;
        public String title = "";
        public List<Question> questions = new ArrayList<>();
        /** E-mails of the users asked; for each, the survey is pending until all its questions are answered. */
        public List<String> users = new ArrayList<>();
    }

    public static class Question {
        public int idQuestion;
        public String question;
        public int showInputMessage;
    }

    /** One answer given through restAppMobile.aspx/SaveReponseNotification. */
    public static class SurveyAnswer {
        public int idNotification;
        public int idQuestion;
        public int value;
        public String comment = "";
        public String email;
        public String date;
    }

    /** A mail the services would have sent. */
    public static class Mail {
        public String to;
        public String subject;
        public String date;
    }

    // ---------------------------------------------------------------- tab 2 (promotions) records

    /** A premium promotion of the news carousel, shown to the users of its country. */
    public static class Promotion {
        public String idPromotion;
        public String idCountry;
        public String name;
        /** Path below this server's address. */
        public String image = "";
        public String idMerchant;
        public String idMerchantCategory;
        public String promotionType;
        public String factor;
        public String facebookURL = "";
        public String merchantName;
        public String address = "";
        public String lat;
        public String lon;
        public String phoneNumber = "";
        public String email = "";
        public String website = "";
    }

    /** A campaign of the news list, shown to the users of its country. */
    public static class Campaign {
        public String idCountry;
        public String merchantName;
        /** Paths below this server's address. */
        public String logo = "";
        public String image = "";
        public String campaign;
        public String notification;
        /** HTML. */
        public String description;
    }

    /**
     * A report of the reports tab: the transactions of the asked cards summed per group ("product",
     * "station", "day" or "month") and drawn as chart ("pie", "scatter", "bar", "bar2"; bar2 adds
     * the volume as a second bar).
     */
    public static class Report {
        public int idReport;
        public String title;
        public String chart;
        public String groupBy;
    }

    /** A fuel purchase with a card. */
    public static class Transaction {
        public String idTransaction;
        public String cardNumber;
        /** "yyyy-MM-dd HH:mm:ss"; in the data file it may be given as daysAgo and time instead. */
        public String date;
        /** Days before the store is loaded (tab 1's period filters need recent dates); null when date is given. */
        public Integer daysAgo;
        /** "HH:mm:ss", with daysAgo. */
        public String time = "12:00:00";
        public String station;
        public String product;
        public double amount;
        /** Litres. */
        public double volume;
        // tab 3: what a QR payment (wsDriverPayment.php driverPayment) keeps besides
        public String address = "";
        public double price;
        /** The odometer given with the payment and the one before it (0: none asked). */
        public double hodos;
        public double lastHodo;
        public String authorization;
        public String token;
        public String posCode;
        public String reference;
        /** The user who paid. */
        public String email;
        public String driverCode = "";
        /** The sub-account that paid ("" for the card itself). */
        public String idCardVirtual = "";
        /** The station's point-of-sale terminal. */
        public String terminal = "";
    }

    // ---------------------------------------------------------------- loading

    /** Loads the data file {@value #DEFAULT_DATA_FILE} below the working directory. */
    public static Store loadDefault() throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(DEFAULT_DATA_FILE), StandardCharsets.UTF_8)) {
            return read(reader);
        }
    }

    static Store read(Reader reader) throws IOException {
        Store store = GSON.fromJson(reader, Store.class);
        if (store == null) {
            throw new IOException("empty data file");
        }
        for (Transaction transaction : store.transactions) {
            if (transaction.daysAgo != null)
                transaction.date = daysAgo(transaction.daysAgo, transaction.time);
        }
        for (BalanceRequest request : store.balanceRequests) {
            if (request.daysAgo != null)
                request.requestDate = daysAgo(request.daysAgo, request.time);
        }
        return store;
    }

    /** "yyyy-MM-dd HH:mm:ss" of the day the given days before today, at the time ("HH:mm:ss"). */
    static String daysAgo(int days, String time) {
        return java.time.LocalDate.now().minusDays(days) + " " + time;
    }

    // ---------------------------------------------------------------- look-ups

    public User userByEmail(String email) {
        if (email == null) {
            return null;
        }
        String wanted = email.trim();
        for (User user : users) {
            if (user.email != null && user.email.trim().equalsIgnoreCase(wanted)) {
                return user;
            }
        }
        return null;
    }

    public User userById(String idUser) {
        for (User user : users) {
            if (user.idUser != null && user.idUser.equals(idUser)) {
                return user;
            }
        }
        return null;
    }

    public Country country(String idCountry) {
        for (Country country : countries) {
            if (country.idCountry != null && country.idCountry.equals(idCountry)) {
                return country;
            }
        }
        return null;
    }

    public Device deviceByToken(String token) {
        for (Device device : devices) {
            if (device.token != null && device.token.equals(token)) {
                return device;
            }
        }
        return null;
    }

    public Notification notification(int idNotification) {
        for (Notification notification : notifications) {
            if (notification.idNotification == idNotification) {
                return notification;
            }
        }
        return null;
    }

    /** The next free numeric id among the given ones, as text. */
    static String nextId(List<String> ids) {
        long max = 0;
        for (String id : ids) {
            try {
                max = Math.max(max, Long.parseLong(id));
            } catch (NumberFormatException | NullPointerException ignored) {
                // ids that are not numbers don't count
            }
        }
        return String.valueOf(max + 1);
    }

    String nextUserId() {
        List<String> ids = new ArrayList<>();
        for (User user : users) {
            ids.add(user.idUser);
        }
        return nextId(ids);
    }

    String nextDeviceId() {
        List<String> ids = new ArrayList<>();
        for (Device device : devices) {
            ids.add(device.idMobileDevice);
        }
        return nextId(ids);
    }

    // ---------------------------------------------------------------- tab 1 (cards)

    public List<Card> cards = new ArrayList<>();
    /** The cards a user who is not a Nectar user registered by number and PIN (getDriverCards). */
    public List<DriverCard> driverCards = new ArrayList<>();
    public List<SubAccount> subAccounts = new ArrayList<>();
    public List<BalanceRequest> balanceRequests = new ArrayList<>();

    /**
     * A fuel card: a purse (necSeed/necKaeru) of a company (necKanji) at the Nectar site, with its
     * balance in money or fuel. necMeasure says how it is counted: "30" money, "10" litres,
     * "20" gallons.
     */
    public static class Card {
        public String number;
        public String pin;
        public int necKanji;
        public int necKabus;
        public int necSeed;
        public int necKaeru;
        public String idGiftCard;
        public String name = "";
        public String cardName = "";
        /** "#RRGGBB". */
        public String colorCode = "#1565C0";
        public String idMerchant = "";
        public String merchant = "";
        public String merchantCategory = "";
        public String idMerchantCategory = "";
        public String foto = "";
        public String bgImage = "";
        public String necMeasure = "10";
        public double amount;
        public double litres;
        /** "1" active, "60" blocked after wrong PINs, other values inactive. */
        public String status = "1";
        public boolean pinChanged;
        public String typeKaeru = "1";
        public String kaeruName = "";
        public String sabisuData = "";
        public int readerHodos;
        public int codeUntenshyu;
        public int pinUntenshyu;
        public int kusaiPayment;
        public int paymentQr;
        public int restrictions;
        public double hodos;
        public boolean enableMovements = true;
        public boolean enableCardOperation = true;
        public List<ProductList> listProduct = new ArrayList<>();
        /** "0": hidden from the app's card list (hideGiftCard), "1": shown. */
        public String showInApp = "1";
        /** The driver the card is given to (the user's linked driver name), for the reports. */
        public String driver = "";
    }

    /** Whether the card is the user's: one of the Nectar user's company, or one the user registered. */
    public boolean ownsCard(User user, Card card) {
        if (!user.necUser.isEmpty())
            return card.necKanji == user.idCompany;
        for (DriverCard driverCard : driverCards)
            if (driverCard.idUser.equals(user.idUser) && driverCard.cardNumber.equals(card.number))
                return true;
        return false;
    }

    public static class ProductList {
        public int necList;
        public String nameList;
    }

    public static class DriverCard {
        public String idUser;
        public String cardNumber;
        public String pin;
    }

    /** An account on a card: the driver or unit that spends from it. */
    public static class SubAccount {
        public String idCardVirtual;
        /** The card it belongs to. */
        public String cardNumber;
        public int necKimi;
        public String alias = "";
        public String idUser = "";
        public String user = "";
        public String email = "";
        /** Its own card number (the plastic the driver carries). */
        public String number = "";
        public double amount;
        public double litres;
        public String limit = "0";
        public String limitType = "";
        public String limitTypeName = "";
        public String status = "1";
        public String cardStatus = "1";
        public String expiredDate = "";
        public String dateCreated = "";
        public int sabisu;
        public boolean enableBalanceRequest = true;
        public int minTrail;
        public int maxTrail;
    }

    /**
     * A request for balance sent from the app (sendBalanceRequest) for an account (necKimi) of a
     * card; statusRequest 1 = pending, 2 = approved, 0 = rejected.
     */
    public static class BalanceRequest {
        public int necRequest;
        public String cardNumber;
        public int necKimi;
        public int necSeed;
        public int necKaeru;
        public String necMeasure;
        public double requestAmount;
        public double approvedAmount;
        public String approvedUser = "";
        public int statusRequest = 1;
        public String requestDate;
        /** In the data file requestDate may be given as daysAgo and time instead. */
        public Integer daysAgo;
        public String time = "12:00:00";
        public String idMonipak;
        public String userMonipak;
        public String app;
    }

    /**
     * Rules of a restriction set (a card's "restrictions") of a company, as the site lists them
     * for each of its units (GetKimiRestrictionDetails).
     */
    public static class RestrictionSet {
        public int necRestriction;
        public int necKanji;
        public List<Rule> rules = new ArrayList<>();
    }

    public static class Rule {
        public String text;
        public String value;
    }

    /** A category (hata) of the services of a service set (a sub-account's "sabisu"). */
    public static class ServiceCategory {
        public int necSabisu;
        public int necHata;
        public String nameHata;
        public List<ServiceProduct> products = new ArrayList<>();
    }

    public static class ServiceProduct {
        public int necProduct;
        public String name;
    }

    public List<RestrictionSet> restrictionSets = new ArrayList<>();
    public List<ServiceCategory> services = new ArrayList<>();

    public User userByToken(String token) {
        for (User user : users) {
            if (token != null && !token.isEmpty() && token.equals(user.token)) {
                return user;
            }
        }
        return null;
    }

    public Card card(String number) {
        for (Card card : cards) {
            if (card.number.equals(number)) {
                return card;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- tracking tab (tab 4)

    /** The companies (Nectar "kanji") and their tracked units. */
    public List<Company> companies = new ArrayList<>();
    public List<Unit> units = new ArrayList<>();

    /**
     * A company at the Nectar site ("kanji", the cards' necKanji), its users, the processors and
     * products it uses.
     */
    public static class Company {
        /** The company's id at the Nectar site (getNectarInfo "nectarID", "necKanji"). */
        public String nectarID;
        public String name;
        /** idUser of the app users that belong to it. */
        public List<String> users = new ArrayList<>();
        /** necAuthorizer of the processors that serve it. */
        public List<String> authorizers = new ArrayList<>();
        /** kaeruID of the products its cards may buy (a card buys its purse's product, necKaeru). */
        public List<String> products = new ArrayList<>();
        /** Tab 5's self-management: 1 when the company may give its units fuel cards / tracking. */
        public int card;
        public int tracking;
    }

    /** A tracked unit (vehicle, phone, GPS device) with its last state and its recent track. */
    public static class Unit {
        public String nk;
        public String name;
        /** GPS type: "1" car .. "4" GPS, "5" OBD-II, "6" CLIP. */
        public String kk;
        public String plate = "";
        /** idUser of the app user who follows it. */
        public String idUser;
        public String driverName = "";
        public String tp = "";
        /** Last known state; the track's points have the same fields. */
        public TrackPoint last = new TrackPoint();
        /** Date of the last transmission ("KZR"). */
        public String lastTransmission = "";
        /** Older points, newest first. */
        public List<TrackPoint> tracking = new ArrayList<>();
        /** Commands the user may send to it: 1 allowed, 0 not. */
        public Privileges privileges = new Privileges();
        /** Tab 5: date of the last oil change ("yyyy-MM-dd") and km between changes (setOilChange). */
        public String oilChange = "";
        public int oilFrequency;
        /** Readings of its temperature sensors T1..T3 (empty: no sensors). */
        public List<String> temperatures = new ArrayList<>();
        /** Its OBD-II data (null: no OBD-II device). */
        public Obd obd;
        /** Its CLIP fuel gauges in % (null: no CLIP device). */
        public ClipGauges clip;
        /** The commands sent to it (SetCommandKimiMobile), oldest first. */
        public List<Command> commands = new ArrayList<>();
    }

    public static class Command {
        /** ON, OFF, RESET, LOC, DOOR, IBUTON, IBUTOFF. */
        public String type;
        /** The Nectar user who sent it. */
        public String user;
        public String date;
    }

    /** What a unit's OBD-II device last reported. */
    public static class Obd {
        public String make;
        public String model;
        public String modelYear;
        /** Check-engine lamp, "ON"/"OFF". */
        public String milStatus;
        public List<DtcCode> dtcCodes = new ArrayList<>();
        /** Tank level in % at the last stop and now. */
        public String fuelLastStop;
        public String fuelLevel;
        /** Today's throttle readings in %. */
        public List<Integer> throttle = new ArrayList<>();
        public FuelFill fuelFill = new FuelFill();
        public String nextOilChange;
        public double mileage;
        public String powerVoltage;
        public Extraction extraction = new Extraction();
    }

    public static class DtcCode {
        public String code;
        public String name;
        public String description;
        public String solution;
        public String category;
    }

    /** The last fill at a station: tank level in % on arrival and on leaving. */
    public static class FuelFill {
        public String lastStopFill;
        public String afterFill;
        public String lat;
        public String lon;
        public String station;
        public String date;
    }

    /** The last fuel extraction: how many % left the tank, when and where. */
    public static class Extraction {
        public String value;
        public String date;
        public String lat;
        public String lon;
        public String reference;
        public String description;
    }

    /** CLIP fuel gauges: moving, stopped, before/after the last fill, before/after a drop. */
    public static class ClipGauges {
        public double play;
        public double pause;
        public double beforeLastTran;
        public double afterLastTran;
        public double sustractionBefore;
        public double sustractionAfter;
    }

    public static class TrackPoint {
        public double lat;
        public double lon;
        public double speed;
        /** Event code ("TV"). */
        public String event = "";
        /** State ("TN"): RECORRIDO, DETENCION ENCENDIDO, APAGADO. */
        public String state = "";
        public String date = "";
        /** Nearest reference ("MR"). */
        public String reference = "";
    }

    public static class Privileges {
        public int off;
        public int reset;
        public int door;
        public int location;
        public int ibutton;
    }

    public Company companyOfUser(String idUser) {
        for (Company company : companies) {
            if (company.users.contains(idUser)) {
                return company;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- tab 3 (QR payment)

    /** Sales waiting at the pumps to be paid by QR. */
    public List<QrSale> qrSales = new ArrayList<>();
    /** What each card asks for at a QR payment (cards without an entry ask for nothing more). */
    public List<CardRequests> cardRequests = new ArrayList<>();
    public List<Driver> drivers = new ArrayList<>();
    /** Ids of the surveys (notifications) asked of a user who reads a QR, until all are answered. */
    public List<Integer> paymentSurveys = new ArrayList<>();

    /** A sale of fuel at a pump: the pump shows its QR code, whose text is qr. */
    public static class QrSale {
        public String qr;
        /** The station (stations.ns). */
        public String ns;
        /** The pump's terminal. */
        public String posCode;
        public String pump;
        /** The product (products.kaeruID); the price is the station's. */
        public String kaeruID;
        public double litres;
        public String purpose = "000";
        /** The terminal's reference and token for the sale (the token has 16 characters). */
        public String reference;
        public String token;
        /** The token inside the QR code. */
        public String tk;
        /** The payment that paid it; null while it waits. */
        public String idTransaction;
    }

    /** The data a card asks for before a QR payment, besides the driver and odometer of Card. */
    public static class CardRequests {
        public String cardNumber;
        /** The unit's plate, the card's PIN, another value: asked when request is 1, value is the right answer. */
        public Request requestTag = new Request();
        public Request requestPin = new Request();
        public Request requestOther = new Request();
        /** Up to four more fields. */
        public List<ExtraField> fields = new ArrayList<>();
    }

    public static class Request {
        public int type;
        public int request;
        public String value = "";
    }

    public static class ExtraField {
        public String name;
        /** "N" numbers, "A" letters and numbers. */
        public String type = "A";
        public int len;
        public int lenMin;
    }

    /** A driver allowed to pay with a card (asked when the card has codeUntenshyu / pinUntenshyu). */
    public static class Driver {
        public String cardNumber;
        public String code;
        public String pin;
        public String name = "";
    }

    public QrSale qrSale(String qr) {
        for (QrSale sale : qrSales) {
            if (sale.qr.equals(qr)) {
                return sale;
            }
        }
        return null;
    }

    public Unit unit(String nk) {
        for (Unit unit : units) {
            if (unit.nk.equals(nk)) {
                return unit;
            }
        }
        return null;
    }

    public Company company(String nectarID) {
        for (Company company : companies) {
            if (company.nectarID != null && company.nectarID.equals(nectarID)) {
                return company;
            }
        }
        return null;
    }

    public Station station(String ns) {
        for (Station station : stations) {
            if (station.ns.equals(ns)) {
                return station;
            }
        }
        return null;
    }

    public Kaeru product(String kaeruID) {
        for (Kaeru product : products) {
            if (product.kaeruID.equals(kaeruID)) {
                return product;
            }
        }
        return null;
    }

    /** The card's requests; one that asks for nothing when the store has none. */
    public CardRequests cardRequests(String cardNumber) {
        for (CardRequests requests : cardRequests) {
            if (requests.cardNumber.equals(cardNumber)) {
                return requests;
            }
        }
        CardRequests none = new CardRequests();
        none.cardNumber = cardNumber;
        return none;
    }

    // ---------------------------------------------------------------- tab 5 (settings)

    /** Self-management (REST api/v1): the units of the companies' fleets and what they pick from. */
    public List<ManagedUnit> managedUnits = new ArrayList<>();
    /** Card issuers (bins) of a company. */
    public List<CardBin> cardBins = new ArrayList<>();
    /** Vehicle records of a company. */
    public List<Record> records = new ArrayList<>();
    /** Where a company's cards are delivered. */
    public List<DeliverySector> deliverySectors = new ArrayList<>();
    /** Purses (kaerus) a company's units may have. */
    public List<Purse> purses = new ArrayList<>();
    /** A unit of a company's fleet (kanji = company, kabus, kimi = the unit). */
    public static class ManagedUnit {
        public int necKanji;
        public int necKabus;
        public int necKimi;
        public String name;
        /** A vehicle's plate, a person's identification. */
        public String tag = "";
        public String identification = "";
        /** "" while the unit has no card. */
        public String cardNumber = "";
        public String pin = "";
        /** 1 active, 2 blocked, 3 cancelled, 10 in transit, 20 printing, 40 expired. */
        public int cardStatus;
        /** Services: 1 fuel card, 1 tracking. */
        public int card;
        public int tracking;
        /** 1 vehicle, 2 person. */
        public int kusaiUnit;
        /** 1 card, 2 RFID, 3 QR. */
        public int kusaiPayment;
        public int paymentQR;
        public int necRecord;
        public int necSector;
        public int necSabisu;
        /** necKaeru of its purses and necProduct of its services. */
        public List<Integer> kaerus = new ArrayList<>();
        public List<Integer> sabisuData = new ArrayList<>();
    }

    public static class CardBin {
        public String nectarID;
        public int necCardBin;
        public String name;
    }

    public static class Record {
        public String nectarID;
        public int necRecord;
        public String name;
        /** "S" from the system, "U" from a user. */
        public String type;
    }

    public static class DeliverySector {
        public String nectarID;
        public int necSector;
        public String name;
    }

    public static class Purse {
        public String nectarID;
        public int necKaeru;
        public int necSeed;
        public String seedName;
        public String kaeruName;
        /** The service set whose services a unit with this purse picks (0: none). */
        public int sabisu;
    }

}
