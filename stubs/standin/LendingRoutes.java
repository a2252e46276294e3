// Stand-in for the exchange's server, used when running the app here: the BTC loan market, borrowing
// from the lenders' offers, the loan and repayment records and repayment (State's lending block).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class LendingRoutes {

    static final int PAGE_SIZE = 10;

    static void register(Routes r) {
        r.addPrefix("/product/loan/market/coin", LendingRoutes::market);
        r.add("/product/loan/addorder", Routes.signedIn(LendingRoutes::borrow));
        r.addPrefix("/product/loan/loanrecord/coin", Routes.signedIn(LendingRoutes::records));
        r.addPrefix("/product/loan/loanrepay/id", Routes.signedIn(LendingRoutes::repay));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String btc(BigDecimal v) {
        return v.setScale(8, RoundingMode.HALF_UP).toPlainString();
    }

    private static BigDecimal offered(State s) {
        BigDecimal total = BigDecimal.ZERO;
        for (State.LoanOffer o : s.loanOffers) total = total.add(o.amountOver);
        return total;
    }

    /** What the account may still borrow: its JPY value at the coin's price, less its loan. */
    private static BigDecimal loanMax(State s, State.Account a, State.Coin c) {
        if (a == null) return BigDecimal.ZERO;
        BigDecimal price = BigDecimal.valueOf(c.last);
        return s.totalJpy(a).divide(price, 4, RoundingMode.DOWN).subtract(a.balance(c.ename).loan).max(BigDecimal.ZERO);
    }

    /**
     * FinancingFragment, GET /product/loan/market/coin/<coin>/ajax/1: data {loanmax, totaltrust,
     * loan, ratio, na, trust:[{fee, coin, amountover}]} as strings; amountover has at least 6
     * characters. Public: the lending tab polls it from the start, signed in or not; a signed-out
     * device sees the market with no loan of its own.
     */
    static Reply market(Request q, State s) {
        String coin = Routes.coinOf(q, "/product/loan/market/coin");
        State.Coin c = s.coins.getOrDefault(coin, s.coins.get("btc"));
        State.Account a = s.user();
        BigDecimal loan = a == null ? BigDecimal.ZERO : a.balance(c.ename).loan;
        BigDecimal total = a == null ? BigDecimal.ZERO : s.totalJpy(a);
        BigDecimal ratio = loan.signum() == 0 ? BigDecimal.ZERO
                : loan.multiply(BigDecimal.valueOf(c.last)).multiply(BigDecimal.valueOf(100)).divide(total.max(BigDecimal.ONE), 2, RoundingMode.HALF_UP);
        JsonArray trust = new JsonArray();
        for (State.LoanOffer o : s.loanOffers) {
            if (o.amountOver.signum() <= 0) continue;
            JsonObject t = new JsonObject();
            t.addProperty("fee", o.fee.toPlainString());
            t.addProperty("coin", c.ename);
            t.addProperty("amountover", btc(o.amountOver));
            trust.add(t);
        }
        JsonObject data = new JsonObject();
        data.addProperty("loanmax", loanMax(s, a, c).toPlainString());
        data.addProperty("totaltrust", btc(offered(s)));
        data.addProperty("loan", loan.setScale(4, RoundingMode.DOWN).toPlainString());
        data.addProperty("ratio", ratio.toPlainString());
        data.addProperty("na", "0");
        data.add("trust", trust);
        return Reply.ok(data);
    }

    /**
     * POST coin, amount, fee, is_agree[, ga]: takes the amount from the cheapest offers, credits it
     * to the balance and records the loan with the interest of its first day.
     */
    static Reply borrow(Request q, State s) {
        State.Account a = s.user();
        State.Coin c = s.coins.get(q.param("coin"));
        if (c == null) return Reply.fail("This coin cannot be borrowed.");
        if (!"1".equals(q.param("is_agree"))) return Reply.fail("Agree to the loan agreement first.");
        BigDecimal amount;
        try {
            amount = new BigDecimal(q.param("amount").trim());
        } catch (NumberFormatException e) {
            return Reply.fail("Enter the amount to borrow.");
        }
        if (amount.signum() <= 0) return Reply.fail("Enter the amount to borrow.");
        if (amount.compareTo(loanMax(s, a, c)) > 0) return Reply.fail("The amount is more than you can borrow.");
        if (amount.compareTo(offered(s)) > 0) return Reply.fail("Not enough coins are offered for this amount.");
        if (a.gaBound && !Totp.check(a.gaSecret, q.param("ga"))) return Reply.fail("Enter the correct Google Authenticator code.");
        State.Loan loan = new State.Loan();
        loan.fee = s.loanOffers.get(0).fee;
        loan.feeTotal = BigDecimal.ZERO;
        BigDecimal left = amount;
        List<State.LoanOffer> taken = new ArrayList<>(s.loanOffers);
        for (State.LoanOffer o : taken) {
            BigDecimal take = left.min(o.amountOver);
            if (take.signum() <= 0) continue;
            if (loan.feeTotal.signum() == 0) loan.fee = o.fee;
            o.amountOver = o.amountOver.subtract(take);
            loan.feeTotal = loan.feeTotal.add(take.multiply(o.fee).divide(BigDecimal.valueOf(100), 8, RoundingMode.UP));
            left = left.subtract(take);
        }
        loan.id = s.nextLoanId++;
        loan.email = a.email;
        loan.coin = c.ename;
        loan.created = now();
        loan.amount = amount;
        loan.amountOver = amount;
        loan.feeOver = loan.feeTotal;
        s.loans.add(loan);
        a.balance(c.ename).available = a.balance(c.ename).available.add(amount);
        a.balance(c.ename).loan = a.balance(c.ename).loan.add(amount);
        return Reply.json(Reply.envelope(1, "The loan of " + amount.toPlainString() + " " + c.ename.toUpperCase() + " is done.", null));
    }

    /**
     * GET .../loanrecord/coin/<coin>?p=N&type=T: data {page:{total}, datas:[...]}, newest first,
     * PAGE_SIZE a page. type 0 = unpaid loans, 1 = all loans, 2 = repayments.
     */
    static Reply records(Request q, State s) {
        String email = s.user().email;
        String coin = Routes.rest(q, "/product/loan/loanrecord/coin");
        String type = q.param("type");
        JsonArray all = new JsonArray();
        if ("2".equals(type)) {
            for (int i = s.repayments.size() - 1; i >= 0; i--) {
                State.Repayment r = s.repayments.get(i);
                if (!r.email.equals(email) || !r.coin.equals(coin)) continue;
                JsonObject o = new JsonObject();
                o.addProperty("id", String.valueOf(r.id));
                o.addProperty("created", r.created);
                o.addProperty("oid", String.valueOf(r.loanId));
                o.addProperty("capital", btc(r.capital));
                o.addProperty("fee", btc(r.fee));
                o.addProperty("repayment", btc(r.capital.add(r.fee)));
                o.addProperty("uid", s.user().uid);
                o.addProperty("status", "1");
                o.addProperty("coin", r.coin);
                all.add(o);
            }
        } else {
            for (int i = s.loans.size() - 1; i >= 0; i--) {
                State.Loan l = s.loans.get(i);
                if (!l.email.equals(email) || !l.coin.equals(coin) || ("0".equals(type) && l.status.equals("4"))) continue;
                JsonObject o = new JsonObject();
                o.addProperty("id", String.valueOf(l.id));
                o.addProperty("created", l.created);
                o.addProperty("amount", btc(l.amount));
                o.addProperty("payback", btc(l.payback));
                o.addProperty("fee", l.fee.toPlainString());
                o.addProperty("fee_total", btc(l.feeTotal));
                o.addProperty("amount_over", btc(l.amountOver));
                o.addProperty("fee_over", btc(l.feeOver));
                o.addProperty("uid", s.user().uid);
                o.addProperty("status", l.status);
                all.add(o);
            }
        }
        int page = q.param("p").matches("\\d+") ? Math.max(1, Integer.parseInt(q.param("p"))) : 1;
        JsonArray datas = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) datas.add(all.get(i));
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("total", String.valueOf(all.size()));
        JsonObject data = new JsonObject();
        data.add("page", pageInfo);
        data.add("datas", datas);
        return Reply.ok(data);
    }

    /**
     * POST .../loanrepay/id/<id> with amount: pays the interest still owed first, then the
     * principal, from the coin's balance; a loan with nothing left owed is paid back ("4").
     */
    static Reply repay(Request q, State s) {
        State.Account a = s.user();
        State.Loan loan = null;
        for (State.Loan l : s.loans) {
            if (String.valueOf(l.id).equals(Routes.rest(q, "/product/loan/loanrepay/id")) && l.email.equals(a.email)) loan = l;
        }
        if (loan == null || loan.status.equals("4")) return Reply.fail("This loan is not open.");
        BigDecimal amount;
        try {
            amount = new BigDecimal(q.param("amount").trim());
        } catch (NumberFormatException e) {
            return Reply.fail("Enter the amount to repay.");
        }
        if (amount.signum() <= 0) return Reply.fail("Enter the amount to repay.");
        State.Balance balance = a.balance(loan.coin);
        if (amount.compareTo(balance.available) > 0) return Reply.fail("Your balance is not enough.");
        State.Repayment r = new State.Repayment();
        r.fee = amount.min(loan.feeOver);
        r.capital = amount.subtract(r.fee).min(loan.amountOver);
        BigDecimal paid = r.fee.add(r.capital);
        loan.feeOver = loan.feeOver.subtract(r.fee);
        loan.amountOver = loan.amountOver.subtract(r.capital);
        loan.payback = loan.payback.add(paid);
        if (loan.amountOver.signum() == 0 && loan.feeOver.signum() == 0) loan.status = "4";
        balance.available = balance.available.subtract(paid);
        balance.loan = balance.loan.subtract(r.capital).max(BigDecimal.ZERO);
        r.id = s.repayments.size() + 1;
        r.loanId = loan.id;
        r.email = a.email;
        r.coin = loan.coin;
        r.created = now();
        s.repayments.add(r);
        return Reply.json(Reply.envelope(1, "Repaid " + paid.toPlainString() + " " + loan.coin.toUpperCase() + ".", null));
    }
}
