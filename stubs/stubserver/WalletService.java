package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import im.actor.core.api.ApiPair;
import im.actor.core.api.ApiUser;
import im.actor.core.api.ApiVoucherItem;
import im.actor.core.api.ApiWalletAccount;
import im.actor.core.api.ApiWalletTransaction;
import im.actor.core.api.rpc.RequestChangeAccountDescription;
import im.actor.core.api.rpc.RequestChangeVoucherStatus;
import im.actor.core.api.rpc.RequestCheckAuthentication;
import im.actor.core.api.rpc.RequestCheckPersonalInfo;
import im.actor.core.api.rpc.RequestCloseAccount;
import im.actor.core.api.rpc.RequestCreateThirdAccount;
import im.actor.core.api.rpc.RequestCreateVoucher;
import im.actor.core.api.rpc.RequestGetInfoByQrCode;
import im.actor.core.api.rpc.RequestGetThirdAccounts;
import im.actor.core.api.rpc.RequestGetVoucher;
import im.actor.core.api.rpc.RequestSetWalletUserInfo;
import im.actor.core.api.rpc.RequestUserInfoByQRCode;
import im.actor.core.api.rpc.RequestValidateCode;
import im.actor.core.api.rpc.RequestVouchers;
import im.actor.core.api.rpc.RequestWalletCharge;
import im.actor.core.api.rpc.RequestWalletQRCode;
import im.actor.core.api.rpc.RequestWalletStartAuthentication;
import im.actor.core.api.rpc.RequestWalletTransactionsEx;
import im.actor.core.api.rpc.RequestWalletTransferByQRCode;
import im.actor.core.api.rpc.RequestWalletTransferByUser;
import im.actor.core.api.rpc.RequestWalletTransferToBank;
import im.actor.core.api.rpc.RequestWalletUserInfo;
import im.actor.core.api.rpc.ResponseBool;
import im.actor.core.api.rpc.ResponseCheckAuthentication;
import im.actor.core.api.rpc.ResponseCheckPersonalInfo;
import im.actor.core.api.rpc.ResponseCreateThirdAccount;
import im.actor.core.api.rpc.ResponseCreateVoucher;
import im.actor.core.api.rpc.ResponseGetInfoByQrCode;
import im.actor.core.api.rpc.ResponseGetThirdAccounts;
import im.actor.core.api.rpc.ResponseGetVoucher;
import im.actor.core.api.rpc.ResponseSetWalletUserInfo;
import im.actor.core.api.rpc.ResponseUserInfoByQRCode;
import im.actor.core.api.rpc.ResponseVouchers;
import im.actor.core.api.rpc.ResponseWalletCharge;
import im.actor.core.api.rpc.ResponseWalletQRCode;
import im.actor.core.api.rpc.ResponseWalletStartAuthentication;
import im.actor.core.api.rpc.ResponseWalletTransactionsEx;
import im.actor.core.api.rpc.ResponseWalletTransferByQRCode;
import im.actor.core.api.rpc.ResponseWalletTransferByUser;
import im.actor.core.api.rpc.ResponseWalletTransferToBank;
import im.actor.core.api.rpc.ResponseWalletUserInfo;
import im.actor.core.api.updates.UpdateWalletChanged;
import im.actor.core.network.parser.Request;
import im.actor.core.network.parser.Response;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in server's wallet (see StubServer): each user's accounts (a main account in IRR,
 * opened at the first sign-in, and the accounts of the groups that the user opened), their
 * balances and transactions, the user's QR code, bank details and identity check, and the vouchers
 * (payment requests) with their payments. Every change of an account reaches its owner as an
 * UpdateWalletChanged with all of the owner's accounts.
 *
 * Charges go through a payment gateway, an outside billing service: the stand-in keeps each charge
 * pending and never marks one paid on its own; only a test's call to {@link #markChargePaid} does.
 * The identity check is an outside service too, with its own HTTP endpoint that takes the user's
 * picture and video: it keeps an uploaded check under review and accepts no one on its own; a
 * test's call to {@link #acceptIdentity} does.
 */
public class WalletService {

    static final String TENANT_CODE = "stub";
    static final String TENANT_NAME = "Stand-in bank";
    static final String MAIN_CURRENCY = "IRR";

    private static class Account {
        int owner;
        long groupId;
        String number;
        String currency;
        String description = "";
        String status = "ACTIVE";
        long balance;
    }

    private static class Voucher {
        int owner;
        Account account;
        String reference;
        String title;
        String description;
        Long maximumUsage;
        Long from;
        Long to;
        Long sumAmountTarget;
        List<Long> amounts;
        Long maxAmount;
        Long minAmount;
        String state = "ACTIVE";
        long createDate;
        long paidSum;
        long count;
    }

    /**
     * A user's bank details and the state of the identity check (an AuthDoneStatus name, "" before
     * it starts).
     */
    private static class Person {
        String firstName = "";
        String lastName = "";
        String nationalCode = "";
        String shebaCode = "";
        String cardNumber = "";
        String identity = "";
        String orderId = "";
    }

    private final StubServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<Integer, Person> people = new HashMap<>();
    private final Map<String, String> qrCodes = new HashMap<>();
    private final Map<String, Voucher> vouchers = new LinkedHashMap<>();
    private final List<ApiWalletTransaction> transactions = new ArrayList<>();
    private final Map<ApiWalletTransaction, String> voucherPayments = new HashMap<>();
    private final Map<String, ApiWalletTransaction> charges = new HashMap<>();
    private final Map<String, String> transfers = new HashMap<>();
    private final HttpServer identity;

    WalletService(StubServer server) throws IOException {
        this.server = server;
        identity = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        identity.createContext("/identity/upload", this::upload);
        identity.start();
        StubServer.Handler<Request<?>> signIn = server.handler(RequestValidateCode.HEADER);
        server.on(RequestValidateCode.HEADER, (session, request) -> {
            Response response = signIn.handle(session, request);
            if (ownAccounts(session.uid).isEmpty()) {
                openAccount(session.uid, MAIN_CURRENCY, "");
            }
            return response;
        });
        server.on(RequestWalletUserInfo.HEADER, this::userInfo);
        server.on(RequestSetWalletUserInfo.HEADER, this::setUserInfo);
        server.on(RequestWalletStartAuthentication.HEADER, this::startAuthentication);
        server.on(RequestCheckPersonalInfo.HEADER, this::checkPersonalInfo);
        server.on(RequestCheckAuthentication.HEADER, this::checkAuthentication);
        server.on(RequestWalletCharge.HEADER, this::charge);
        server.on(RequestWalletQRCode.HEADER, this::qrCode);
        server.on(RequestUserInfoByQRCode.HEADER, this::userByQRCode);
        server.on(RequestWalletTransferByQRCode.HEADER, this::transferByQRCode);
        server.on(RequestWalletTransferByUser.HEADER, this::transferByUser);
        server.on(RequestWalletTransferToBank.HEADER, this::transferToBank);
        server.on(RequestWalletTransactionsEx.HEADER, this::transactions);
        server.on(RequestCreateVoucher.HEADER, this::createVoucher);
        server.on(RequestVouchers.HEADER, this::vouchers);
        server.on(RequestGetVoucher.HEADER, this::getVoucher);
        server.on(RequestGetInfoByQrCode.HEADER, this::voucherInfo);
        server.on(RequestChangeVoucherStatus.HEADER, this::changeVoucherStatus);
        server.on(RequestCreateThirdAccount.HEADER, this::createThirdAccount);
        server.on(RequestGetThirdAccounts.HEADER, this::thirdAccounts);
        server.on(RequestCloseAccount.HEADER, this::closeAccount);
        server.on(RequestChangeAccountDescription.HEADER, this::changeDescription);
    }

    /**
     * Opens an account of the user (the bank's side of opening one) and tells the user.
     */
    public synchronized String openAccount(int uid, String currency, String description) {
        Account a = new Account();
        a.owner = uid;
        a.number = String.valueOf(6037000000L + accounts.size() + 1);
        a.currency = currency;
        a.description = description;
        accounts.put(a.number, a);
        sendAccounts(uid);
        return a.number;
    }

    /**
     * The money in the user's own accounts.
     */
    synchronized long balance(int uid) {
        long sum = 0;
        for (Account a : accounts.values()) {
            if (a.owner == uid && a.groupId == 0) {
                sum += a.balance;
            }
        }
        return sum;
    }

    /**
     * The payment gateway's answer that the charge (the id at the end of its payment URL) was
     * paid: the account gets the amount.
     */
    public synchronized void markChargePaid(String chargeId) {
        ApiWalletTransaction pending = charges.remove(chargeId);
        Account a = accounts.get(pending.getAccountNumber());
        a.balance += pending.getAmount();
        transactions.remove(pending);
        record(a, pending.getAmount(), "DPS", pending.getDesc(), 0, null, pending.getReference());
        sendAccounts(a.owner);
    }

    /**
     * The identity service's acceptance of the user's check, once its video is under review.
     */
    public synchronized void acceptIdentity(int uid) {
        if (!person(uid).identity.equals("ACQUIRER_STATUS_UPLOAD_SELF_VIDEO")) {
            throw new IllegalStateException("No check of " + uid + " is under review");
        }
        person(uid).identity = "ACQUIRER_STATUS_ACCEPT";
    }

    void close() {
        identity.stop(0);
    }

    /**
     * The identity service takes the picture and the video (parts of a multipart form) of the check
     * that the order-id header names, and keeps it under review.
     */
    private void upload(HttpExchange exchange) throws IOException {
        Map<String, Integer> sizes = partSizes(exchange);
        String orderId = exchange.getRequestHeaders().getFirst("order-id");
        int status = 401;
        synchronized (server) {
            for (Person p : people.values()) {
                if (p.identity.equals("ACQUIRER_STATUS_REGISTER_SERIAL_CARD") && p.orderId.equals(orderId)) {
                    status = sizes.getOrDefault("image", 0) > 0 && sizes.getOrDefault("video", 0) > 0 ? 200 : 400;
                    if (status == 200) {
                        p.identity = "ACQUIRER_STATUS_UPLOAD_SELF_VIDEO";
                    }
                }
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    /**
     * The size of each named part of the request's multipart form.
     */
    private static Map<String, Integer> partSizes(HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, Integer> sizes = new HashMap<>();
        if (!type.contains("boundary=")) {
            return sizes;
        }
        for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
            Matcher name = PART_NAME.matcher(part);
            int content = part.indexOf("\r\n\r\n");
            if (content >= 0 && name.find() && name.start() < content) {
                sizes.put(name.group(1), part.length() - content - 6);
            }
        }
        return sizes;
    }

    private Response userInfo(StubServer.Session session, RequestWalletUserInfo request) {
        Person p = person(session.uid);
        return new ResponseWalletUserInfo(p.firstName, p.lastName, p.nationalCode, p.shebaCode, p.cardNumber,
                p.nationalCode.isEmpty() ? 0 : 1);
    }

    /**
     * Empty fields leave what the user gave before.
     */
    private Response setUserInfo(StubServer.Session session, RequestSetWalletUserInfo request) throws StubServer.RpcError {
        Person p = person(session.uid);
        if (!request.getNationalCode().isEmpty() && !request.getNationalCode().matches("\\d{10}")) {
            throw new StubServer.RpcError(400, "NATIONAL_CODE_NOT_PHONE_OWNER", "Not a national code");
        }
        if (!request.getShebaCode().isEmpty() && !request.getShebaCode().matches("(IR)?\\d{24}")) {
            throw new StubServer.RpcError(400, "INCORRECT_DESTINATION", "Not a sheba code");
        }
        p.firstName = or(request.getFirstName(), p.firstName);
        p.lastName = or(request.getLastName(), p.lastName);
        p.nationalCode = or(request.getNationalCode(), p.nationalCode);
        p.shebaCode = or(request.getShebaCode(), p.shebaCode);
        p.cardNumber = or(request.getCardNumber(), p.cardNumber);
        return new ResponseSetWalletUserInfo(p.firstName, p.lastName);
    }

    private Response startAuthentication(StubServer.Session session, RequestWalletStartAuthentication request)
            throws StubServer.RpcError {
        if (!request.getNationalCode().matches("\\d{10}") || request.getBirthDate().isEmpty()) {
            throw new StubServer.RpcError(400, "NATIONAL_CODE_NOT_PHONE_OWNER", "Not a national code");
        }
        Person p = person(session.uid);
        p.nationalCode = request.getNationalCode();
        p.identity = "ACQUIRER_STATUS_PERSONAL_INFO";
        return new ResponseWalletStartAuthentication(true);
    }

    /**
     * After the card's serial, the check waits for the user's video at the identity service.
     */
    private Response checkPersonalInfo(StubServer.Session session, RequestCheckPersonalInfo request)
            throws StubServer.RpcError {
        Person p = person(session.uid);
        if (p.identity.isEmpty()) {
            throw new StubServer.RpcError(400, "NO_IDENTITY_VERIFICATION", "Start the check first");
        }
        boolean valid = !request.getSerial().isEmpty();
        if (valid) {
            p.identity = "ACQUIRER_STATUS_REGISTER_SERIAL_CARD";
            p.orderId = String.valueOf(Math.abs(random.nextLong()));
        }
        return new ResponseCheckPersonalInfo(valid, uploadUrl(), p.orderId, uploadHeaders(p));
    }

    private Response checkAuthentication(StubServer.Session session, RequestCheckAuthentication request) {
        Person p = person(session.uid);
        ApiUser user = server.getUser(session.uid);
        return new ResponseCheckAuthentication(p.identity.equals("ACQUIRER_STATUS_ACCEPT"), user.getName(), "", 0, 0,
                p.identity, uploadUrl(), p.orderId, uploadHeaders(p));
    }

    /**
     * Opens a pending charge at the gateway; the user pays it on the payment page.
     */
    private Response charge(StubServer.Session session, RequestWalletCharge request) throws StubServer.RpcError {
        Account a = own(session.uid, request.getTenantCode(), request.getUsername());
        amount(request.getAmount());
        String id = String.valueOf(Math.abs(random.nextLong()));
        ApiWalletTransaction t = new ApiWalletTransaction(transactions.size() + 1, id, a.number, request.getAmount(),
                a.balance, a.currency, "PND", "DPS", now(), now(), now(), "", a.owner, 0, "",
                server.getUser(a.owner).getName());
        transactions.add(t);
        charges.put(id, t);
        return new ResponseWalletCharge("http://localhost:" + server.getPort() + "/gateway/pay/" + id);
    }

    private Response qrCode(StubServer.Session session, RequestWalletQRCode request) throws StubServer.RpcError {
        Account a = main(session.uid, request.getCurrencyCode());
        for (Map.Entry<String, String> e : qrCodes.entrySet()) {
            if (e.getValue().equals(a.number)) {
                return new ResponseWalletQRCode(e.getKey());
            }
        }
        String code = "FIX_USER:" + Math.abs(random.nextLong());
        qrCodes.put(code, a.number);
        return new ResponseWalletQRCode(code);
    }

    private Response userByQRCode(StubServer.Session session, RequestUserInfoByQRCode request) throws StubServer.RpcError {
        return new ResponseUserInfoByQRCode(server.getUser(byQRCode(request.getQrCode()).owner).getName());
    }

    /**
     * Pays the owner of a user's QR code, or a voucher by its reference.
     */
    private Response transferByQRCode(StubServer.Session session, RequestWalletTransferByQRCode request)
            throws StubServer.RpcError {
        String key = session.uid + ":" + request.getRid();
        if (transfers.containsKey(key)) {
            return new ResponseWalletTransferByQRCode(transfers.get(key));
        }
        Account from = own(session.uid, request.getTenantCode(), request.getUsername());
        Voucher v = vouchers.get(request.getToQRCode());
        String reference;
        if (v != null) {
            payable(v, request.getAmount());
            reference = transfer(from, v.account, request.getAmount(), request.getDesc(), v.reference);
            v.count++;
            v.paidSum += request.getAmount();
            if ((v.maximumUsage != null && v.count >= v.maximumUsage)
                    || (v.sumAmountTarget != null && v.paidSum >= v.sumAmountTarget)) {
                v.state = "DONE";
            }
        } else {
            reference = transfer(from, byQRCode(request.getToQRCode()), request.getAmount(), request.getDesc(), null);
        }
        transfers.put(key, reference);
        return new ResponseWalletTransferByQRCode(reference);
    }

    private Response transferByUser(StubServer.Session session, RequestWalletTransferByUser request)
            throws StubServer.RpcError {
        String key = session.uid + ":" + request.getRid();
        if (transfers.containsKey(key)) {
            return new ResponseWalletTransferByUser(transfers.get(key));
        }
        Account from = own(session.uid, request.getTenantCode(), request.getUsername());
        Account to;
        try {
            to = main(request.getToUserPeer().getUid(), request.getCurrencyCode());
        } catch (StubServer.RpcError e) {
            throw new StubServer.RpcError(400, "INCORRECT_DESTINATION", "The user has no such wallet");
        }
        String reference = transfer(from, to, request.getAmount(), request.getDesc(), null);
        transfers.put(key, reference);
        return new ResponseWalletTransferByUser(reference);
    }

    private Response transferToBank(StubServer.Session session, RequestWalletTransferToBank request)
            throws StubServer.RpcError {
        String key = session.uid + ":" + request.getRid();
        if (transfers.containsKey(key)) {
            return new ResponseWalletTransferToBank(transfers.get(key));
        }
        Account from = accounts.get(request.getAccountNumber());
        if (from == null || from.owner != session.uid) {
            throw new StubServer.RpcError(404, "WALLET_NOT_FOUND", "No such account");
        }
        if (person(session.uid).shebaCode.isEmpty()) {
            throw new StubServer.RpcError(400, "BANK_DATA_NOT_FOUND", "No bank account registered");
        }
        debit(from, request.getAmount());
        String reference = record(from, -request.getAmount(), "CWT", request.getDesc(), 0, null, null).getReference();
        sendAccounts(from.owner);
        transfers.put(key, reference);
        return new ResponseWalletTransferToBank(reference);
    }

    private Response transactions(StubServer.Session session, RequestWalletTransactionsEx request)
            throws StubServer.RpcError {
        Account a = accounts.get(request.getAccountNumber());
        if (a == null || a.owner != session.uid) {
            throw new StubServer.RpcError(404, "WALLET_NOT_FOUND", "No such account");
        }
        List<ApiWalletTransaction> found = new ArrayList<>();
        for (ApiWalletTransaction t : transactions) {
            String state = t.getStateCode();
            if (t.getAccountNumber().equals(a.number)
                    && (!state.equals("DON") || !Boolean.FALSE.equals(request.includeDone()))
                    && (!state.equals("PND") || !Boolean.FALSE.equals(request.includePending()))
                    && (!state.equals("CNL") || !Boolean.FALSE.equals(request.includeCanceled()))
                    && (request.getFromDate() == null || t.getDate() >= request.getFromDate())
                    && (request.getToDate() == null || t.getDate() <= request.getToDate())
                    && (request.getVoucherReference() == null || request.getVoucherReference().isEmpty()
                    || request.getVoucherReference().equals(voucherPayments.get(t)))
                    && (request.getTransactionTypes().isEmpty() || request.getTransactionTypes().contains(t.getTypeCode()))) {
                found.add(t);
            }
        }
        if (!request.ascending()) {
            Collections.reverse(found);
        }
        return new ResponseWalletTransactionsEx(page(found, request.getOffset(), request.getLimit()), found.size());
    }

    private Response createVoucher(StubServer.Session session, RequestCreateVoucher request) throws StubServer.RpcError {
        Account a = accounts.get(request.getAccountNumber());
        if (a == null || a.owner != session.uid) {
            throw new StubServer.RpcError(404, "WALLET_NOT_FOUND", "No such account");
        }
        if (request.getAmounts().isEmpty() && (request.getMinAmount() == null || request.getMaxAmount() == null)) {
            throw new StubServer.RpcError(400, "SERVER_FAILED", "A voucher needs its amounts");
        }
        Voucher v = new Voucher();
        v.owner = session.uid;
        v.account = a;
        v.reference = String.valueOf(100000000L + vouchers.size() + 1);
        v.title = request.getTitle();
        v.description = request.getDescription();
        v.maximumUsage = request.getMaximumUsage();
        v.createDate = now();
        // A voucher with no start date is valid from its creation.
        v.from = request.getFromEffectiveDate() != null ? request.getFromEffectiveDate() : v.createDate;
        v.to = request.getToEffectiveDate();
        v.sumAmountTarget = request.getSumAmountTarget();
        v.amounts = new ArrayList<>(request.getAmounts());
        v.maxAmount = request.getMaxAmount();
        v.minAmount = request.getMinAmount();
        vouchers.put(v.reference, v);
        return new ResponseCreateVoucher(v.reference);
    }

    private Response vouchers(StubServer.Session session, RequestVouchers request) {
        List<ApiVoucherItem> found = new ArrayList<>();
        for (Voucher v : vouchers.values()) {
            if (v.owner == session.uid
                    && (request.getAccountNumber() == null || request.getAccountNumber().equals(v.account.number))
                    && (request.getReference() == null || v.reference.contains(request.getReference()))
                    && (request.getName() == null || v.title.contains(request.getName()))
                    && (request.getFromCreateDate() == null || v.createDate >= request.getFromCreateDate())
                    && (request.getToCreateDate() == null || v.createDate <= request.getToCreateDate())) {
                found.add(0, new ApiVoucherItem(v.reference, v.title, v.state, v.createDate, v.description, v.paidSum,
                        v.count, v.maximumUsage, v.sumAmountTarget, v.account.number));
            }
        }
        return new ResponseVouchers(page(found, request.getOffset(), request.getLimit()), found.size());
    }

    private Response getVoucher(StubServer.Session session, RequestGetVoucher request) throws StubServer.RpcError {
        Voucher v = voucher(request.getReference());
        return new ResponseGetVoucher(v.title, v.description, server.getUser(v.owner).getNick(), v.account.currency,
                v.account.number, TENANT_CODE, v.maximumUsage, v.count, v.from, v.to, v.amounts, v.maxAmount,
                v.minAmount, v.sumAmountTarget, v.state, v.createDate, v.reference, v.paidSum, v.owner);
    }

    private Response voucherInfo(StubServer.Session session, RequestGetInfoByQrCode request) throws StubServer.RpcError {
        Voucher v = voucher(request.getReference());
        return new ResponseGetInfoByQrCode(v.title, v.description, server.getUser(v.owner).getNick(), v.account.currency,
                v.account.number, TENANT_CODE, v.maximumUsage, v.from, v.to, v.amounts, v.maxAmount, v.minAmount,
                v.sumAmountTarget, v.state, v.createDate, v.reference, "VOUCHER");
    }

    private Response changeVoucherStatus(StubServer.Session session, RequestChangeVoucherStatus request)
            throws StubServer.RpcError {
        Voucher v = voucher(request.getReference());
        if (v.owner != session.uid) {
            throw new StubServer.RpcError(403, "FORBIDDEN", "Not your voucher");
        }
        if (v.state.equals("DONE") || !(request.getState().equals("ACTIVE") || request.getState().equals("PENDING"))) {
            throw new StubServer.RpcError(400, "SERVER_FAILED", "The voucher can't take this state");
        }
        v.state = request.getState();
        return new ResponseBool(true);
    }

    private Response createThirdAccount(StubServer.Session session, RequestCreateThirdAccount request) {
        String number = openAccount(session.uid, request.getCurrencyCode(), request.getDescription());
        accounts.get(number).groupId = request.getGroupId();
        SimpleDateFormat utc = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new ResponseCreateThirdAccount(number, String.valueOf(Math.abs(random.nextLong())),
                utc.format(new Date(now())));
    }

    private Response thirdAccounts(StubServer.Session session, RequestGetThirdAccounts request) {
        List<ApiWalletAccount> found = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (a.groupId == request.getGroupId() && a.groupId != 0) {
                found.add(view(a));
            }
        }
        return new ResponseGetThirdAccounts(found, found.size());
    }

    private Response closeAccount(StubServer.Session session, RequestCloseAccount request) throws StubServer.RpcError {
        for (Account a : new ArrayList<>(accounts.values())) {
            if (a.groupId == request.getGroupId() && a.groupId != 0 && a.owner == session.uid) {
                if (a.balance != 0) {
                    throw new StubServer.RpcError(400, "WALLET_BALANCE_NOT_EMPTY", "Empty the account first");
                }
                accounts.remove(a.number);
                sendAccounts(a.owner);
                return new ResponseBool(true);
            }
        }
        throw new StubServer.RpcError(404, "WALLET_NOT_FOUND", "The group has no account of yours");
    }

    private Response changeDescription(StubServer.Session session, RequestChangeAccountDescription request)
            throws StubServer.RpcError {
        Account a = accounts.get(request.getAccountNumber());
        if (a == null || a.owner != session.uid) {
            throw new StubServer.RpcError(404, "WALLET_NOT_FOUND", "No such account");
        }
        a.description = request.getDescription();
        sendAccounts(a.owner);
        return new ResponseBool(true);
    }

    private String transfer(Account from, Account to, long amount, String desc, String voucher)
            throws StubServer.RpcError {
        if (from == to) {
            throw new StubServer.RpcError(400, "INCORRECT_DESTINATION", "Same account");
        }
        if (!from.currency.equals(to.currency)) {
            throw new StubServer.RpcError(400, "INCORRECT_DESTINATION", "Other currency");
        }
        debit(from, amount);
        to.balance += amount;
        String reference = record(from, -amount, "WTD", desc, to.owner, voucher, null).getReference();
        record(to, amount, "INR", desc, from.owner, voucher, reference);
        sendAccounts(from.owner);
        sendAccounts(to.owner);
        return reference;
    }

    private void debit(Account a, long amount) throws StubServer.RpcError {
        amount(amount);
        if (a.balance < amount) {
            throw new StubServer.RpcError(400, "NOT_ENOUGH_AMOUNT", "The balance is lower than the amount");
        }
        a.balance -= amount;
    }

    /**
     * A transaction of the account, done, with the other user (0 for none) and the voucher that it
     * paid, if any; reference null makes a new one.
     */
    private ApiWalletTransaction record(Account a, long amount, String type, String desc, int other, String voucher,
                                        String reference) {
        if (reference == null) {
            reference = String.valueOf(Math.abs(random.nextLong() % 1000000000000L));
        }
        ApiWalletTransaction t = new ApiWalletTransaction(transactions.size() + 1, reference, a.number, amount,
                a.balance, a.currency, "DON", type, now(), now(), now(), desc, a.owner, other,
                other != 0 ? server.getUser(other).getName() : "", server.getUser(a.owner).getName());
        transactions.add(t);
        if (voucher != null) {
            voucherPayments.put(t, voucher);
        }
        return t;
    }

    private void payable(Voucher v, long amount) throws StubServer.RpcError {
        long now = now();
        if (!v.state.equals("ACTIVE") || (v.from != null && now < v.from) || (v.to != null && now > v.to)) {
            throw new StubServer.RpcError(400, "SERVER_FAILED", "The voucher takes no payments now");
        }
        boolean fits = v.amounts.isEmpty() ? amount >= v.minAmount && amount <= v.maxAmount : v.amounts.contains(amount);
        if (!fits) {
            throw new StubServer.RpcError(400, "SERVER_FAILED", "The voucher takes no such amount");
        }
    }

    private static void amount(long amount) throws StubServer.RpcError {
        if (amount <= 0) {
            throw new StubServer.RpcError(400, "SERVER_FAILED", "The amount must be positive");
        }
    }

    private Account byQRCode(String code) throws StubServer.RpcError {
        String number = qrCodes.get(code);
        if (number == null || !accounts.containsKey(number)) {
            throw new StubServer.RpcError(404, "NOT_FOUND", "No such QR code");
        }
        return accounts.get(number);
    }

    private Voucher voucher(String reference) throws StubServer.RpcError {
        Voucher v = vouchers.get(reference);
        if (v == null) {
            throw new StubServer.RpcError(404, "NOT_FOUND", "No such voucher");
        }
        return v;
    }

    /**
     * The user's own account that the tenant and the account's username name: the main one.
     */
    private Account own(int uid, String tenantCode, String username) throws StubServer.RpcError {
        if (!TENANT_CODE.equals(tenantCode) || !server.getUser(uid).getNick().equals(username)) {
            throw new StubServer.RpcError(404, "WALLET_NOT_FOUND", "No such wallet");
        }
        return main(uid, MAIN_CURRENCY);
    }

    private Account main(int uid, String currency) throws StubServer.RpcError {
        for (Account a : ownAccounts(uid)) {
            if (a.groupId == 0 && a.currency.equals(currency)) {
                return a;
            }
        }
        throw new StubServer.RpcError(404, "WALLET_NOT_FOUND", "No wallet in " + currency);
    }

    private List<Account> ownAccounts(int uid) {
        List<Account> own = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (a.owner == uid) {
                own.add(a);
            }
        }
        return own;
    }

    private void sendAccounts(int uid) {
        List<ApiWalletAccount> list = new ArrayList<>();
        for (Account a : ownAccounts(uid)) {
            list.add(view(a));
        }
        server.sendUpdate(uid, new UpdateWalletChanged(list));
    }

    private ApiWalletAccount view(Account a) {
        return new ApiWalletAccount(TENANT_CODE, server.getUser(a.owner).getNick(), a.number, a.currency, a.status,
                a.balance, TENANT_NAME, a.description, a.groupId == 0 ? "USER" : "GROUP");
    }

    private Person person(int uid) {
        return people.computeIfAbsent(uid, k -> new Person());
    }

    /**
     * Where the identity service takes the user's picture and video.
     */
    private String uploadUrl() {
        return "http://127.0.0.1:" + identity.getAddress().getPort() + "/identity/upload";
    }

    private static List<ApiPair> uploadHeaders(Person p) {
        List<ApiPair> headers = new ArrayList<>();
        headers.add(new ApiPair("order-id", p.orderId));
        return headers;
    }

    private static <T> List<T> page(List<T> list, long offset, long limit) {
        int from = (int) Math.min(Math.max(offset, 0), list.size());
        return new ArrayList<>(list.subList(from, (int) Math.min(from + Math.max(limit, 0), list.size())));
    }

    private static String or(String value, String old) {
        return value == null || value.isEmpty() ? old : value;
    }

    private static long now() {
        return System.currentTimeMillis();
    }
}
