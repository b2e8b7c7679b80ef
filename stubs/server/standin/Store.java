package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in server's data: what the app's web services would keep in their databases.
 * It is loaded from a JSON data file (store.json) when a server is made, lives in memory, and is
 * changed by the requests that change something (a new user, a device registration, survey
 * answers, ...). The data file itself is never written.
 *
 * Field names are those of the data file. Later issues add their lists (cards, transactions,
 * units, promotions, ...) here and in the data file.
 */
public class Store {

    /** System property naming another data file. */
    public static final String DATA_FILE_PROPERTY = "combustible.store";
    /** Where the data file sits, relative to the project folder (the working directory of tests). */
    public static final String DEFAULT_DATA_FILE = "stubs/server/standin/store.json";
    /** The same file as a class-path resource, when it is packaged with the classes. */
    public static final String DATA_RESOURCE = "/standin/store.json";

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
        /** The sub-account that paid ("" for the card itself). */
        public String idCardVirtual = "";
        /** The station's point-of-sale terminal and its reference for the sale. */
        public String terminal = "";
        public String reference = "";
        /** The odometer at the fill (0: not given). */
        public int hodos;
    }

    // ---------------------------------------------------------------- loading

    /**
     * Loads the data file: the one named by the system property {@value #DATA_FILE_PROPERTY} when it
     * is set; else the class-path resource {@value #DATA_RESOURCE} when it is there; else
     * {@value #DEFAULT_DATA_FILE} below the working directory.
     */
    public static Store loadDefault() throws IOException {
        String named = System.getProperty(DATA_FILE_PROPERTY);
        if (named != null && !named.trim().isEmpty()) {
            return load(Paths.get(named.trim()));
        }
        try (InputStream in = Store.class.getResourceAsStream(DATA_RESOURCE)) {
            if (in != null) {
                return read(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        }
        return load(Paths.get(DEFAULT_DATA_FILE));
    }

    public static Store load(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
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
}
