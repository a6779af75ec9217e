/*
 * Tests the DBC market depth manager's jobs: subscriptions by depth type or by request, net order
 * imbalance subscriptions and depth info. It then tests the rules they rest on: each type's record
 * layout, request filters, level updates, errors and entitlement. Each test connects a fresh
 * manager and disconnects it afterwards. Callbacks land in Recorders, one per listener wherever
 * listeners must be told apart, and row() renders each entry as one string so that whole books
 * compare as lists. Results of several requests in flight at once are sorted before comparison,
 * because their arrival order is not fixed.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.Recorder;
import com.caltarex.jstandard.beans.ResourceStatus;
import com.caltarex.jstandard.beans.marketdepth.AggregateDepthRecord;
import com.caltarex.jstandard.beans.marketdepth.BookByMarketMakerExtendedRecord;
import com.caltarex.jstandard.beans.marketdepth.DefaultMarketDepthRequest;
import com.caltarex.jstandard.beans.marketdepth.DefaultNetOrderImbalanceRequest;
import com.caltarex.jstandard.beans.marketdepth.MarketDepth;
import com.caltarex.jstandard.beans.marketdepth.MarketDepthRequest;
import com.caltarex.jstandard.beans.marketdepth.NetOrderImbalanceRecord;
import com.caltarex.jstandard.event.MarketDepthEvent;
import com.caltarex.jstandard.event.MarketDepthInfoEvent;
import com.caltarex.jstandard.event.MarketDepthListener;
import com.caltarex.jstandard.event.NetOrderImbalanceEvent;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.event.StatusEvent;
import com.caltarex.jstandard.event.SymbolEvent;
import com.caltarex.jstandard.managers.MarketDepthManager;
import com.caltarex.jstandard.managers.ResourceManagerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The market depth jobs against the native stand-in and the sample data's books (stubs/dbc/market-data.txt). */
public class DbcMarketDepthManagerTest {

    private MarketDepthManager manager;
    private Recorder connection;

    @Before
    public void connect() throws Exception {
        manager = ResourceManagerFactory.getFactory("DBC").createMarketDepthManager();
        connection = Recorder.connect(manager);
    }

    @After
    public void disconnect() throws Exception {
        manager.disconnect();
    }

    /** An entry as "B<price>x<size> A<price>x<size> <market maker> <order id> <operation>". */
    static String row(MarketDepth m) {
        // The bid and ask parts are each left out when null, and the space before A is written
        // only after a bid, so an ask-only entry starts with A. An absent market maker or order id
        // prints as null, as in B101.4x50 GSCO null ADD.
        return (m.getBid() == null ? "" : "B" + m.getBid().getValue() + "x" + m.getBid().getSize())
                + (m.getAsk() == null ? "" : (m.getBid() == null ? "A" : " A") + m.getAsk().getValue() + "x" + m.getAsk().getSize())
                + " " + m.getMarketMaker() + " " + m.getOrderId() + " " + m.getOperation();
    }

    static List<String> rows(MarketDepthEvent event) {
        List<String> out = new ArrayList<>();
        for (MarketDepth m : event.getMarketDepthList())
            out.add(row(m));
        return out;
    }

    // ---- one test per job

    @Test
    public void connectGetStatusDisconnect() throws Exception {
        ResourceStatus status = manager.getStatus();
        assertEquals("DBCAPI_STATUS_CONNECTED", String.valueOf(((DbcResourceStatus) status).getConnectionState()));
        manager.disconnect();
        // onDisconnected comes to the connection listener that Recorder.connect registered, not to
        // a depth listener.
        assertNotNull(connection.await("onDisconnected"));
    }

    @Test
    public void subscribeByTypeGivesTheBookThenItsUpdates() throws Exception {
        Recorder r = new Recorder();
        MarketDepthListener listener = r.listener(MarketDepthListener.class);
        manager.subscribe("MSFT", listener, MarketDepth.TYPE.LEVEL_II);
        // The book comes first as one update of three entries, followed by two live updates;
        // waiting for three is bounded at 5000 ms.
        assertNotNull(r.await("onUpdate", 3, 5000));
        List<MarketDepthEvent> updates = r.events("onUpdate");
        assertEquals(Arrays.asList("B101.45x500 A101.6x300 NSDQ null ADD", "B101.45x200 A101.65x1000 ARCA null ADD",
                "B101.4x50 GSCO null ADD"), rows(updates.get(0)));
        // The entry time is carried as epoch milliseconds.
        assertEquals(1797517800000L, updates.get(0).getMarketDepthList().get(0).getTime().getTime());
        assertEquals(Arrays.asList("B101.5x100 GSCO null ADD"), rows(updates.get(1)));
        // In LEVEL_II records an ask size falling to 0 still comes as UPDATE; the by-level request
        // in anUpdateSendsTheNewTotalsAtItsPriceAndRanksTheLevelsAnew shows the same change as
        // DELETE.
        assertEquals(Arrays.asList("A101.6x0 NSDQ null UPDATE"), rows(updates.get(2)));
        manager.unsubscribe("MSFT", listener, MarketDepth.TYPE.LEVEL_II);
        // An unsubscribe by type is answered with onDeleted and a SUCCESS status.
        assertEquals(StatusEnum.TYPE.SUCCESS, ((SymbolEvent) r.await("onDeleted")).getStatusType());
    }

    @Test
    public void subscribeByRequestGivesTheRecordsOfItsType() throws Exception {
        Recorder r = new Recorder();
        MarketDepthListener listener = r.listener(MarketDepthListener.class);
        // The arguments are symbol, turnaround 7, source -1, type 4 and filter -1, in the order
        // the constructor call of eachRequestTypeAndOptionSelectsItsRecords uses; type 4 comes
        // back as BOOK_BY_LEVEL.
        manager.subscribe("MSFT", listener, new DefaultMarketDepthRequest("MSFT", 7L, -1, 4, -1));
        MarketDepthEvent book = r.await("onUpdate");
        assertEquals(MarketDepthRequest.eDEPTH_TYPE.BOOK_BY_LEVEL, book.getNewMarketDepthType());
        assertEquals(Long.valueOf(7), book.getTurnAround());
        // By level, NSDQ's 500 and ARCA's 200 bid at 101.45 add up to 700. Both id columns hold
        // the level's rank, 1 for 101.45 and 2 for 101.4.
        assertEquals(Arrays.asList("B101.45x700 1 1 ADD", "B101.4x50 2 2 ADD", "A101.6x300 1 1 ADD", "A101.65x1000 2 2 ADD"), rows(book));
        // A subscription made by request is ended by its turnaround, not by its type.
        manager.unsubscribe("MSFT", listener, 7L);
        assertNotNull(r.await("onDeleted"));
    }

    @Test
    public void netOrderImbalancesOfEachSymbol() throws Exception {
        Recorder r = new Recorder();
        MarketDepthListener listener = r.listener(MarketDepthListener.class);
        // The comma-separated list with a space gives two symbols, and each is unsubscribed
        // separately below with the same 1.
        manager.subscribeNetOrderSymbols("MSFT, AAPL", listener, new DefaultNetOrderImbalanceRequest(null, 1));
        assertNotNull(r.await("onUpdate", 3, 5000));
        List<String> got = new ArrayList<>();
        for (Object e : r.events("onUpdate")) {
            NetOrderImbalanceRecord n = ((NetOrderImbalanceEvent) e).getNetOrderImbalanceList().get(0);
            got.add(n.getSymbol() + " " + n.getImbalanceSide() + " " + n.getCurrRefPrice() + " " + n.getNumSharesPaired()
                    + " " + n.getNumSharesImb() + " " + n.getNoIndClearPrice() + " " + n.getPriceVarIndicator());
        }
        // The updates of the two symbols arrive in no fixed order, so the rendered strings are
        // sorted before comparison.
        got.sort(null);
        assertEquals(Arrays.asList("AAPL eIMBALANCE_SIDE_NOIMB 190.1 12000 0 SPACE TWO",
                "MSFT eIMBALANCE_SIDE_BID 101.5 25000 4000 A L", "MSFT eIMBALANCE_SIDE_BID 101.52 26000 3500 B ONE"), got);
        manager.unsubscribeNetOrderSymbols("MSFT", listener, 1);
        manager.unsubscribeNetOrderSymbols("AAPL", listener, 1);
        // One onDeleted per symbol, so two are awaited.
        assertNotNull(r.await("onDeleted", 2, 5000));
    }

    @Test
    public void depthInfoOfASymbolAndOfAModeCode() throws Exception {
        Recorder r = new Recorder();
        MarketDepthListener listener = r.listener(MarketDepthListener.class);
        // A symbol and a mode code go through the same call; the two answers are told apart by
        // getSymbol() and sorted.
        manager.getDepthInfo("MSFT", listener);
        manager.getDepthInfo("NSDQ", listener);
        assertNotNull(r.await("onInfo", 2, 5000));
        List<String> got = new ArrayList<>();
        for (Object e : r.events("onInfo"))
            got.add(((MarketDepthInfoEvent) e).getSymbol() + ": " + ((MarketDepthInfoEvent) e).getInfo());
        got.sort(null);
        assertEquals(Arrays.asList("MSFT: exchanges NASDAQ,ARCA can update; want update: NASDAQ; book: 3 bids, 2 asks; sources 1,3; default type 1",
                "NSDQ: mode NSDQ: Nasdaq TotalView, 1 exchange, book by order"), got);
    }

    // ---- the rules the jobs rest on

    @Test
    public void eachTypeIsReadInItsOwnLayout() throws Exception {
        // Each row holds a type, a symbol, the entry count of the first book, and one entry that
        // book must contain. The rows show which fields each type fills: NYSE_OPEN_BOOK, for
        // instance, carries neither market maker nor order id, while LSE_DEPTH carries an order
        // id.
        Object[][] cases = {
            { MarketDepth.TYPE.LEVEL_II, "MSFT", 3, "B101.45x500 A101.6x300 NSDQ null ADD" },
            { MarketDepth.TYPE.TOTAL_VIEW, "MSFT", 5, "B101.45x500 NSDQ null ADD" },
            { MarketDepth.TYPE.NYSE_OPEN_BOOK, "MSFT", 4, "B101.45x700 null null ADD" },
            { MarketDepth.TYPE.LSE_DEPTH, "MSFT", 5, "B101.45x500 null 1001 ADD" },
            { MarketDepth.TYPE.EURONEXT_DEPTH, "MSFT", 4, "B101.45x700 1 null ADD" },
            { MarketDepth.TYPE.CBT_DEPTH, "MSFT", 4, "B101.45x700 1 null ADD" },
            { MarketDepth.TYPE.CME_DEPTH, "MSFT", 4, "A101.65x1000 2 null ADD" },
            { MarketDepth.TYPE.ECN_DEPTH, "MSFT", 5, "A101.65x1000 ARCA null ADD" },
            { MarketDepth.TYPE.TSX_ORDER_BOOK, "MSFT", 5, "B101.45x200 9 null ADD" },
            { MarketDepth.TYPE.OTC_DEPTH, "MSFT", 5, "B101.4x50 GSCO null ADD" },
            { MarketDepth.TYPE.ASX_ORDER_BOOK, "BHP-ASX", 2, "A45.15x800 null 502 ADD" },
            { MarketDepth.TYPE.SFE_DEPTH, "ZC-SFE", 2, "B4.1x35 null null ADD" },
        };
        // Each case gets its own Recorder, so a late update of an earlier type cannot be taken for
        // this type's book.
        for (Object[] c : cases) {
            Recorder r = new Recorder();
            MarketDepthListener listener = r.listener(MarketDepthListener.class);
            MarketDepth.TYPE type = (MarketDepth.TYPE) c[0];
            manager.subscribe((String) c[1], listener, type);
            MarketDepthEvent book = r.await("onUpdate");
            assertNotNull(type + " " + r.calls(), book);
            assertEquals(type, book.getMarketDepthType());
            // The type name is the assertion message, so a failure names its case.
            assertEquals(type.toString(), c[2], book.getMarketDepthList().size());
            assertTrue(type + " " + rows(book), rows(book).contains(c[3]));
            manager.unsubscribe((String) c[1], listener, type);
        }
    }

    @Test
    public void anAsxOrderNumberKeepsAll64Bits() throws Exception {
        Recorder r = new Recorder();
        MarketDepthListener listener = r.listener(MarketDepthListener.class);
        manager.subscribe("CBA-ASX", listener, MarketDepth.TYPE.ASX_ORDER_BOOK);
        MarketDepthEvent book = r.await("onUpdate");
        assertNotNull(r.calls().toString(), book);
        // 5000000001 exceeds Integer.MAX_VALUE, 2147483647, so an order number held in 32 bits
        // would come out changed.
        assertEquals(Arrays.asList("B118.4x300 null 5000000001 ADD"), rows(book));
        manager.unsubscribe("CBA-ASX", listener, MarketDepth.TYPE.ASX_ORDER_BOOK);
    }

    @Test
    public void eachRequestTypeAndOptionSelectsItsRecords() throws Exception {
        // The last column is the number of entries in the first book; the filter cases split type
        // 4's four levels into three board-lot levels and one odd-lot level.
        Object[][] cases = {   // type, source, filter, useDefault, the first record
            { 1, -1, -1, false, "B101.45x500 1001 1001 ADD", 5 },
            { 2, -1, -1, false, "B101.45x700 null null ADD", 4 },
            { 3, -1, -1, false, "B101.45x500 A101.6x300 NSDQ null ADD", 3 },
            { 4, -1, -1, false, "B101.45x700 1 1 ADD", 4 },
            { 5, -1, -1, false, "B101.45x500 NSDQ null ADD", 5 },
            { 5, 3, -1, false, "B101.45x200 ARCA null ADD", 2 },      // ARCA's entries only
            { 4, -1, 2, false, "B101.4x50 1 1 ADD", 1 },              // odd lots only
            { 4, -1, 1, false, "B101.45x700 1 1 ADD", 3 },            // board lots only
            { -1, 3, -1, true, "B101.45x500 1001 1001 ADD", 3 },      // the symbol's default type and source
        };
        // Turnarounds start at 101 and rise with each case, so each subscription and its
        // unsubscribe share an id that no other case uses.
        long ta = 100;
        for (Object[] c : cases) {
            Recorder r = new Recorder();
            MarketDepthListener listener = r.listener(MarketDepthListener.class);
            // The constructor takes source before type, then filter and useDefault, which is not
            // the column order of the table.
            manager.subscribe("MSFT", listener, new DefaultMarketDepthRequest("MSFT", ++ta, (Integer) c[1], (Integer) c[0], (Integer) c[2], (Boolean) c[3]));
            MarketDepthEvent book = r.await("onUpdate");
            assertNotNull(Arrays.toString(c) + r.calls(), book);
            assertEquals(Arrays.toString(c), c[4], rows(book).get(0));
            assertEquals(Arrays.toString(c), c[5], book.getMarketDepthList().size());
            manager.unsubscribe("MSFT", listener, ta);
        }
    }

    @Test
    public void anUpdateSendsTheNewTotalsAtItsPriceAndRanksTheLevelsAnew() throws Exception {
        Recorder level = new Recorder(), extended = new Recorder();
        manager.subscribe("MSFT", level.listener(MarketDepthListener.class), new DefaultMarketDepthRequest("MSFT", 21L, -1, 4, -1));
        manager.subscribe("MSFT", extended.listener(MarketDepthListener.class), new DefaultMarketDepthRequest("MSFT", 22L, -1, 5, -1));
        // Each listener waits for four updates: the starting book, then three changes.
        assertNotNull(level.await("onUpdate", 4, 5000));
        assertNotNull(extended.await("onUpdate", 4, 5000));
        List<String> got = new ArrayList<>();
        // The first update is the starting book, so only the three that follow are compared.
        for (MarketDepthEvent e : level.<MarketDepthEvent>events("onUpdate").subList(1, 4))
            for (MarketDepth m : e.getMarketDepthList())
                got.add(row(m) + " count " + ((AggregateDepthRecord) m).getBidAskCountAtPrice());
        // A new price comes as ADD and a changed total as UPDATE, and an ask total falling to 0
        // comes as DELETE. Adding 101.5 on top moves 101.45 from rank 1 to 2 and 101.4 from rank 2
        // to 3. Deleting the 101.6 ask moves 101.65 up to rank 1.
        assertEquals(Arrays.asList("B101.5x100 1 1 ADD count 1", "B101.45x700 2 2 UPDATE count 2", "B101.4x50 3 3 UPDATE count 1",
                "A101.6x0 1 1 DELETE count 0", "A101.65x1000 1 1 UPDATE count 1",
                "B101.45x500 2 2 UPDATE count 2"), got);      // NSDQ's 500 at 101.45 updated to 300, ARCA's 200 stays
        // The extended view's fourth update is NSDQ's own entry, now 300, with the 500 it leaves
        // at 101.45: ARCA's 200 plus NSDQ's 300.
        MarketDepth update = extended.<MarketDepthEvent>events("onUpdate").get(3).getMarketDepthList().get(0);
        assertEquals("B101.45x300 NSDQ null UPDATE at price 500",
                row(update) + " at price " + ((BookByMarketMakerExtendedRecord) update).getAggregateSize());
    }

    @Test
    public void anErrorEndsOnlyTheRequestItAnswers() throws Exception {
        Recorder ecn = new Recorder(), other = new Recorder();
        MarketDepthListener listener = ecn.listener(MarketDepthListener.class), otherListener = other.listener(MarketDepthListener.class);
        // ECN_DEPTH on MSFT succeeds while IBM is refused, and the refusal must not end the MSFT
        // subscription.
        manager.subscribe("MSFT", listener, MarketDepth.TYPE.ECN_DEPTH);
        manager.subscribe("IBM", otherListener, MarketDepth.TYPE.LEVEL_II);      // not entitled
        assertNotNull(other.await("onError"));
        manager.unsubscribe("MSFT", listener, MarketDepth.TYPE.ECN_DEPTH);
        // Read without waiting, exactly one onDeleted shows that the MSFT subscription was still
        // live when it was ended.
        assertEquals(1, ecn.events("onDeleted").size());
        manager.getDepthInfo("NOBOOK", otherListener);
        manager.getDepthInfo("MSFT", listener);
        // The other listener collects two errors, the IBM refusal and the NOBOOK info, while the
        // MSFT info on the first listener still succeeds.
        assertNotNull(other.await("onError", 2, 5000));
        assertNotNull(ecn.await("onInfo"));
    }

    @Test
    public void aSymbolWithoutABookIsAnError() throws Exception {
        Recorder r = new Recorder();
        MarketDepthListener listener = r.listener(MarketDepthListener.class);
        manager.subscribe("NOBOOK", listener, MarketDepth.TYPE.NYSE_OPEN_BOOK);
        // A subscribe by type reports the missing book in onAdded's status.
        assertEquals(DbcCodes.DBCAPI_ERROR.DEPTH_SYMBOL_NOT_FOUND, ((SymbolEvent) r.await("onAdded")).getStatus());
        manager.subscribe("NOBOOK", listener, new DefaultMarketDepthRequest("NOBOOK", 3L, 1, 1));
        manager.subscribeNetOrderSymbols("NOBOOK", listener, new DefaultNetOrderImbalanceRequest("NOBOOK", 1));
        manager.getDepthInfo("NOBOOK", listener);
        // The by-request subscribe, the imbalance subscribe and the depth info each give one
        // onError, and every one is a MarketDepthInfoEvent.
        assertNotNull(r.await("onError", 3, 5000));
        for (Object e : r.events("onError")) {
            assertTrue(e instanceof MarketDepthInfoEvent);
            assertEquals(DbcCodes.DBCAPI_ERROR.DEPTH_SYMBOL_NOT_FOUND, ((StatusEvent) e).getStatus());
        }
        // a request of a type the symbol has no default for, of a source without entries, of an unknown type
        manager.subscribe("IBM", listener, new DefaultMarketDepthRequest("IBM", 4L, -1, -1));
        manager.subscribe("MSFT", listener, new DefaultMarketDepthRequest("MSFT", 5L, 2, 1));
        // That makes five onError on this recorder, and statusOf picks out each one by symbol,
        // since their order is not fixed.
        assertNotNull(r.await("onError", 5, 5000));
        assertEquals(DbcCodes.DBCAPI_ERROR.CANNOT_RESOLVE_DEPTHTYPE, statusOf(r, "IBM"));
        assertEquals(DbcCodes.DBCAPI_ERROR.INVALID_SOURCE, statusOf(r, "MSFT"));
        Recorder bad = new Recorder();
        // Type 9 is refused in onAdded. A fresh Recorder is needed because await returns the first
        // onAdded, and r already holds NOBOOK's.
        manager.subscribe("MSFT", bad.listener(MarketDepthListener.class), new DefaultMarketDepthRequest("MSFT", 6L, -1, 9));
        assertEquals(DbcCodes.DBCAPI_ERROR.INVALID_DEPTHTYPE, ((SymbolEvent) bad.await("onAdded")).getStatus());
        // ASX and SFE books are asked for only for -ASX and -SFE symbols
        Recorder other = new Recorder();
        // BHP is refused in onAdded, again on a fresh Recorder so that the onAdded awaited is this
        // one.
        manager.subscribe("BHP", other.listener(MarketDepthListener.class), MarketDepth.TYPE.ASX_ORDER_BOOK);
        assertEquals(DbcCodes.DBCAPI_ERROR.NOT_SUPPORTED, ((SymbolEvent) other.await("onAdded")).getStatus());
    }

    @Test
    public void aFailedSubscribeLeavesNothingForTheNextOne() throws Exception {
        Recorder one = new Recorder(), two = new Recorder();
        // The same symbol and type twice: the second subscribe must get the same error, not join
        // anything the first one left behind.
        manager.subscribe("NOBOOK", one.listener(MarketDepthListener.class), MarketDepth.TYPE.LEVEL_II);
        assertEquals(DbcCodes.DBCAPI_ERROR.DEPTH_SYMBOL_NOT_FOUND, ((SymbolEvent) one.await("onAdded")).getStatus());
        manager.subscribe("NOBOOK", two.listener(MarketDepthListener.class), MarketDepth.TYPE.LEVEL_II);
        assertEquals(DbcCodes.DBCAPI_ERROR.DEPTH_SYMBOL_NOT_FOUND, ((SymbolEvent) two.await("onAdded")).getStatus());
    }

    /**
     * Returns the status of the first onError for that symbol, or null if none came; events that
     * are not MarketDepthInfoEvents are skipped.
     */
    private static Object statusOf(Recorder r, String symbol) {
        for (Object e : r.events("onError"))
            if (e instanceof MarketDepthInfoEvent && symbol.equals(((MarketDepthInfoEvent) e).getSymbol()))
                return ((StatusEvent) e).getStatus();
        return null;
    }

    @Test
    public void notEntitledEndsTheSubscriptions() throws Exception {
        Recorder r = new Recorder();
        MarketDepthListener listener = r.listener(MarketDepthListener.class);
        manager.subscribe("IBM", listener, MarketDepth.TYPE.LEVEL_II);
        manager.subscribe("IBM", listener, new DefaultMarketDepthRequest("IBM", 8L, -1, 2));
        manager.subscribeNetOrderSymbols("IBM", listener, new DefaultNetOrderImbalanceRequest("IBM", 2));
        manager.getDepthInfo("IBM", listener);
        // Four refusals in all, one per kind of call. Sorting the class name and status strings
        // removes their arrival order.
        assertNotNull(r.await("onError", 4, 5000));
        List<String> got = new ArrayList<>();
        for (Object e : r.events("onError"))
            got.add(e.getClass().getSimpleName() + " " + ((StatusEvent) e).getStatus());
        got.sort(null);
        assertEquals(Arrays.asList("DbcMarketDepthEvent DBCAPI_ERROR_NOT_ENTITLED", "DbcMarketDepthEvent DBCAPI_ERROR_NOT_ENTITLED",
                "DbcMarketDepthInfoEvent DBCAPI_ERROR_NOT_ENTITLED", "DbcNetOrderImbalanceEvent DBCAPI_ERROR_NOT_ENTITLED"), got);
        // the subscriptions are gone: unsubscribing them while connected tells nothing
        manager.unsubscribe("IBM", listener, MarketDepth.TYPE.LEVEL_II);
        manager.unsubscribe("IBM", listener, 8L);
        manager.unsubscribeNetOrderSymbols("IBM", listener, 2);
        // Read at once: no onDeleted comes, because the not-entitled refusals had already removed
        // the subscriptions.
        assertEquals(0, r.events("onDeleted").size());
    }

    @Test
    public void aSecondListenerJoinsAndTheBookStopsOnlyForTheOneThatLeaves() throws Exception {
        Recorder one = new Recorder(), two = new Recorder();
        MarketDepthListener first = one.listener(MarketDepthListener.class), second = two.listener(MarketDepthListener.class);
        manager.subscribe("MSFT", first, MarketDepth.TYPE.ECN_DEPTH);
        manager.subscribe("MSFT", second, MarketDepth.TYPE.ECN_DEPTH);
        // The second listener on the same book gets its own onAdded.
        assertNotNull(two.await("onAdded"));
        assertNotNull(one.await("onUpdate"));
        manager.unsubscribe("MSFT", first, MarketDepth.TYPE.ECN_DEPTH);
        // The second listener keeps receiving updates after the first leaves.
        assertNotNull(two.await("onUpdate", 3, 5000));
        // The first listener saw only the book before it left.
        assertEquals(1, one.events("onUpdate").size());
        assertEquals(DbcCodes.DBCAPI.SUCCESS, ((SymbolEvent) one.await("onDeleted")).getStatus());
    }

    @Test
    public void badParametersAndNoConnection() throws Exception {
        Recorder r = new Recorder();
        MarketDepthListener listener = r.listener(MarketDepthListener.class);
        // A turnaround of 0, an empty info symbol and an empty imbalance symbol are all refused
        // within their calls with INVALID_PARAM.
        manager.subscribe("MSFT", listener, new DefaultMarketDepthRequest("MSFT", 0L, -1, 1));
        manager.getDepthInfo("", listener);
        manager.subscribeNetOrderSymbols("", listener, new DefaultNetOrderImbalanceRequest("", 1));
        for (Object e : r.events("onError"))
            assertEquals(DbcCodes.DBCAPI_ERROR.INVALID_PARAM, ((StatusEvent) e).getStatus());
        // The count makes sure the loop above did not pass on an empty list.
        assertEquals(3, r.events("onError").size());

        // This manager is never connected, so every call is refused with NOTCONNECTED.
        MarketDepthManager idle = ResourceManagerFactory.getFactory("DBC").createMarketDepthManager();
        Recorder n = new Recorder();
        MarketDepthListener off = n.listener(MarketDepthListener.class);
        idle.subscribe("MSFT", off, MarketDepth.TYPE.LEVEL_II);
        idle.subscribe("MSFT", off, new DefaultMarketDepthRequest("MSFT", 1L, -1, 1));
        idle.subscribeNetOrderSymbols("MSFT", off, new DefaultNetOrderImbalanceRequest("MSFT", 1));
        idle.getDepthInfo("MSFT", off);
        idle.unsubscribe("MSFT", off, MarketDepth.TYPE.LEVEL_II);
        // All five calls report through onError, and four of them also through onAdded.
        assertEquals(4, n.events("onAdded").size());
        assertEquals(5, n.events("onError").size());
        for (Object e : n.events("onError"))
            assertEquals(DbcCodes.DBCAPI_ERROR.NOTCONNECTED, ((StatusEvent) e).getStatus());
    }
}
