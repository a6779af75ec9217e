/*
 * Checks DbcTickHistoryManager, which runs a domestic and an international connection, against
 * fixed sample ticks. Each test gets a freshly connected manager, and the teardown disconnects it
 * and clears the international switch some tests set. Ranges are given as second offsets from T0.
 * ask() sends a request and waits for onComplete, and ticks() flattens the responses into
 * "offset:price" strings in arrival order, so expected lists read as seconds after T0. Error
 * sequences are read with the errors helper shared with DbcHistoryManagerTest.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.Recorder;
import com.caltarex.jstandard.beans.ResourceConfig;
import com.caltarex.jstandard.beans.history.HistoricalBar;
import com.caltarex.jstandard.beans.requestoption.DbcCidRequestOption;
import com.caltarex.jstandard.beans.requestoption.DbcExchangeRequestOption;
import com.caltarex.jstandard.beans.requestoption.DbcForwardRequestOption;
import com.caltarex.jstandard.beans.requestoption.DbcKeyValuePairRequestOption;
import com.caltarex.jstandard.beans.requestoption.DbcTradesOnlyRequestOption;
import com.caltarex.jstandard.beans.tick.DefaultHistoricalTickRequest;
import com.caltarex.jstandard.beans.tick.HistoricalTickRecord;
import com.caltarex.jstandard.beans.tick.HistoricalTickRecordCID;
import com.caltarex.jstandard.beans.tick.HistoricalTickRequest;
import com.caltarex.jstandard.beans.tick.IntradayHistoricalTickRequest;
import com.caltarex.jstandard.beans.tick.TradeTickRecord;
import com.caltarex.jstandard.beans.tick.TradeTickRecordCID;
import com.caltarex.jstandard.beans.tick.TradeTickRecordCIDInfo;
import com.caltarex.jstandard.event.HistoricalTickEvent;
import com.caltarex.jstandard.event.HistoricalTickListener;
import com.caltarex.jstandard.jna.structures.TickRecordCIDStructure;
import com.caltarex.jstandard.managers.ResourceManagerFactory;
import com.caltarex.jstandard.managers.TickHistoryManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static com.caltarex.jstandard.managers.dbc.DbcHistoryManagerTest.errors;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Tick history (DbcTickHistoryManager with its international connection) against the native
 * stand-in and the sample data: MSFT ticks 2024-02-09 14:30:00..14:32:40 (UTC), the international
 * VOD-LSE, at most 5 ticks a reply.
 */
public class DbcTickHistoryManagerTest {

    private static final long T0 = 1707489000L; // 2024-02-09 14:30:00 UTC
    /**
     * Setting this property to null in the teardown removes the override, so one test's setting
     * cannot change the next.
     */
    private static final String INTERNATIONAL = "jstandard.DBC.InternationalTickHistory.enable";

    /**
     * Created per test rather than shared, because errorPaths and the connection test disconnect
     * it.
     */
    private TickHistoryManager manager;
    private Recorder connection;

    @Before
    public void connect() throws Exception {
        manager = ResourceManagerFactory.getFactory("DBC").createTickHistoryManager();
        connection = Recorder.connect(manager);
    }

    @After
    public void disconnect() throws Exception {
        manager.disconnect();
        ResourceConfig.getInstance().setProperty(INTERNATIONAL, null);
    }

    /**
     * Converts second offsets into millisecond Dates and returns the same request, so calls can be
     * chained. For example, range(r, 0, 160) covers T0 to T0+160.
     */
    private static <T extends HistoricalTickRequest> T range(T request, long from, long to) {
        request.setBeginDate(new Date((T0 + from) * 1000));
        request.setEndDate(new Date((T0 + to) * 1000));
        return request;
    }

    private static Recorder ask(TickHistoryManager manager, String symbol, HistoricalTickRequest request) throws Exception {
        Recorder rec = new Recorder();
        manager.request(symbol, rec.listener(HistoricalTickListener.class), request);
        // If onComplete never comes, the failure message lists every call recorded so far.
        assertNotNull(rec.calls().toString(), rec.await("onComplete"));
        return rec;
    }

    /** "seconds after T0:price" of every record of every response of that kind, in arrival order. */
    private static List<String> ticks(Recorder rec, String method) {
        List<String> out = new ArrayList<>();
        for (Object e : rec.events(method))
            for (Object o : ((HistoricalTickEvent<?>) e).getHistoricalTickList()) {
                HistoricalTickRecord<?> r = (HistoricalTickRecord<?>) o;
                Object v = r.getValue();
                // Trade records show their price; info records read "info"; anything else, such as
                // a quote tick, reads "quote".
                String price = v instanceof TradeTickRecord ? "" + ((TradeTickRecord) v).getPrice()
                        : v instanceof TradeTickRecordCID ? "" + ((TradeTickRecordCID) v).getPrice()
                        : v instanceof TradeTickRecordCIDInfo ? "info" : "quote";
                // The millisecond time is divided down to whole seconds before T0 is subtracted,
                // so any fraction of a second is dropped.
                out.add((r.getTime().getTime() / 1000 - T0) + ":" + price);
            }
        return out;
    }

    @Test
    public void connectsOnlyOnceBothConnectionsAreUp() throws Exception {
        // Both connections report onConnecting, but onConnected fires once, only after both are
        // up.
        assertEquals(1, connection.events("onConnected").size());
        assertEquals(2, connection.events("onConnecting").size());
        assertEquals("DBCAPI_STATUS_CONNECTED", String.valueOf(((DbcResourceStatus) manager.getStatus()).getConnectionState()));
        manager.disconnect();
        assertNotNull(connection.await("onDisconnected"));
    }

    @Test
    public void ticksInTheRangeComeInChunksAskedForAgainUntilComplete() throws Exception {
        Recorder rec = ask(manager, "MSFT", range(new DefaultHistoricalTickRequest(11L), 0, 160));
        // Paging backwards: the last ticks first, then the earlier ones, each chunk in time order.
        assertEquals(Arrays.asList("65:380.25", "90:379.9", "118:quote", "130:379.7", "160:379.85",
                "0:quote", "2:380.06", "41:380.2", "41:quote"), ticks(rec, "onTickRecordResponse"));
        List<HistoricalTickEvent<?>> chunks = rec.events("onTickRecordResponse");
        assertFalse(chunks.get(0).isLastHistoricalTickList());
        assertTrue(chunks.get(1).isLastHistoricalTickList());
        assertEquals(2, rec.events("onRequested").size());
        // Index 1 of the first chunk is the trade at offset 90: its volume is 1000 and the running
        // total is 2000.
        TradeTickRecord trade = (TradeTickRecord) ((HistoricalTickRecord<?>) chunks.get(0).getHistoricalTickList().get(1)).getValue();
        assertEquals(1000L, (long) trade.getVolume());
        assertEquals(2000L, (long) trade.getTotalVolume());
        assertEquals("N", trade.getExchange());
    }

    @Test
    public void forwardPagingWithACountAndFilters() throws Exception {
        HistoricalTickRequest request = range(new DefaultHistoricalTickRequest(12L), 0, 160);
        // Going forward with a count of 7, the first seven ticks come back in time order, and the
        // trade at 130 and the tick at 160 are left out.
        request.setBarCount(7);
        request.addOption(new DbcForwardRequestOption(true));
        assertEquals(Arrays.asList("0:quote", "2:380.06", "41:380.2", "41:quote", "65:380.25", "90:379.9", "118:quote"),
                ticks(ask(manager, "MSFT", request), "onTickRecordResponse"));

        HistoricalTickRequest trades = range(new DefaultHistoricalTickRequest(13L), 0, 100);
        // All three filters combine: within offsets 0 to 100, only the trade at 65 is a trade on
        // exchange Q priced above 380.1.
        trades.addOption(new DbcTradesOnlyRequestOption(true)).addOption(new DbcExchangeRequestOption("Q"))
                .addOption(new DbcKeyValuePairRequestOption("PRICE", ">380.1"));
        assertEquals(Arrays.asList("65:380.25"), ticks(ask(manager, "MSFT", trades), "onTickRecordResponse"));
    }

    @Test
    public void cidTicksCarrySequenceLineAndTheirKind() throws Exception {
        HistoricalTickRequest request = range(new DefaultHistoricalTickRequest(14L), 90, 130);
        request.addOption(new DbcCidRequestOption(true));
        Recorder rec = ask(manager, "MSFT", request);
        // CID responses also carry the info record at offset 90, which sits between that trade and
        // the quote.
        assertEquals(Arrays.asList("90:379.9", "90:info", "118:quote", "130:379.7"), ticks(rec, "onTickRecordCIDResponse"));
        List<?> list = rec.<HistoricalTickEvent<?>>await("onTickRecordCIDResponse").getHistoricalTickList();
        HistoricalTickRecordCID<?> info = (HistoricalTickRecordCID<?>) list.get(1);
        assertEquals(HistoricalTickRecord.TYPE.INFO, info.getType());
        assertEquals(107L, info.getSequenceNumber());
        assertEquals(3, info.getLineId());
        assertEquals(106L, ((TradeTickRecordCIDInfo) info.getValue()).getPrevSequenceNumber());
        TradeTickRecordCID trade = (TradeTickRecordCID) ((HistoricalTickRecordCID<?>) list.get(3)).getValue();
        // The trade at 130 carries the volume-weighted price of all five trades from offset 2 up
        // to and including itself. Their volumes are 500+200+300+1000+400 = 2400.
        assertEquals((380.06 * 500 + 380.2 * 200 + 380.25 * 300 + 379.9 * 1000 + 379.7 * 400) / 2400,
                trade.getVolumeWeightedAveragePrice(), 1e-9);
    }

    @Test
    public void intradayBarsAreBuiltFromTheTrades() throws Exception {
        Recorder rec = ask(manager, "MSFT", range(new IntradayHistoricalTickRequest(15L, 1), 0, 160));
        List<HistoricalBar> bars = rec.<HistoricalTickEvent<HistoricalBar>>await("onIntradayResponse").getHistoricalTickList();
        // One-minute bars over 160 seconds give three bars. The second bar starts at T0+60 and
        // holds the trades at 65 (price 380.25, volume 300) and 90 (price 379.9, volume 1000).
        // That makes open and high 380.25, low and close 379.9, and volume 1300.
        assertEquals(3, bars.size());
        HistoricalBar minute = bars.get(1);
        assertEquals(T0 + 60, minute.getDate().getTime() / 1000);
        assertEquals(1, minute.getBarLength());
        assertEquals(Arrays.asList(380.25, 380.25, 379.9, 379.9, 1300.0),
                Arrays.asList(minute.getOpen(), minute.getHigh(), minute.getLow(), minute.getClose(), minute.getVolume()));

        IntradayHistoricalTickRequest byTrades = range(new IntradayHistoricalTickRequest(16L, 0), 0, 160);
        // A bar length of 0 with NTICBAR 4 makes each bar four trades. The first bar has
        // 500+200+300+1000 = 2000, and the second has 400 from offset 130 plus 100 from offset
        // 160, which gives 500.
        byTrades.addOption(new DbcKeyValuePairRequestOption("NTICBAR", "4"));
        bars = ask(manager, "MSFT", byTrades).<HistoricalTickEvent<HistoricalBar>>await("onIntradayResponse").getHistoricalTickList();
        assertEquals(Arrays.asList(2000.0, 500.0), Arrays.asList(bars.get(0).getVolume(), bars.get(1).getVolume()));
    }

    @Test
    public void internationalSymbolsGoThroughTheInternationalConnection() throws Exception {
        // The VOD-LSE ticks lie before T0, hence the negative offsets.
        Recorder rec = ask(manager, "VOD-LSE", range(new DefaultHistoricalTickRequest(17L), -23400, -19800));
        // Seven ticks come in two chunks: the second is asked for by the international manager itself.
        assertEquals(Arrays.asList("-23328:71.32", "-23250:71.3", "-23175:71.36", "-23100:71.34", "-23030:71.4",
                "-23395:71.2", "-23395:quote"), ticks(rec, "onTickRecordResponse"));

        // Without the international connection the domestic server is asked, which has no such symbol.
        ResourceConfig.getInstance().setProperty(INTERNATIONAL, "false");
        // The property is set before this manager is created, and the teardown clears it even if
        // an assertion here fails.
        TickHistoryManager domestic = ResourceManagerFactory.getFactory("DBC").createTickHistoryManager();
        Recorder.connect(domestic);
        try {
            assertEquals(Arrays.asList("onRequested", "onError:TICSRV_RESPONSE_ERROR_NOT_ENTITLED", "onComplete"),
                    errors(ask(domestic, "VOD-LSE", range(new DefaultHistoricalTickRequest(18L), -23400, -19800))));
        } finally {
            // This second manager is closed in finally, since the teardown only disconnects the
            // per-test one.
            domestic.disconnect();
        }
    }

    @Test
    public void errorPaths() throws Exception {
        // An unknown symbol, a range after the last tick at 160, and NTICBAR on a plain tick
        // request each fail on the server side. Each failure arrives between onRequested and
        // onComplete.
        assertEquals(Arrays.asList("onRequested", "onError:TICSRV_RESPONSE_ERROR_UNKNOWN", "onComplete"),
                errors(ask(manager, "NOSUCH", range(new DefaultHistoricalTickRequest(19L), 0, 160))));
        assertEquals(Arrays.asList("onRequested", "onError:TICSRV_RESPONSE_ERROR_NO_DATA", "onComplete"),
                errors(ask(manager, "MSFT", range(new DefaultHistoricalTickRequest(20L), 200, 300))));
        HistoricalTickRequest bad = range(new DefaultHistoricalTickRequest(21L), 0, 160);
        bad.addOption(new DbcKeyValuePairRequestOption("NTICBAR", "4"));
        assertEquals(Arrays.asList("onRequested", "onError:-12", "onComplete"), errors(ask(manager, "MSFT", bad)));

        Recorder rec = new Recorder();
        manager.request("", rec.listener(HistoricalTickListener.class), new DefaultHistoricalTickRequest(22L));
        // No wait is needed here, because the recorder is read straight after the call. An empty
        // symbol is rejected during request() itself, and no onComplete follows.
        assertEquals(Arrays.asList("onRequested", "onError:DBCAPI_ERROR_INVALID_PARAM"), errors(rec));
        manager.disconnect();
        // Waits for two onDisconnected calls, one from each connection, within 10000 ms.
        assertNotNull(connection.await("onDisconnected", 2, 10000));
        rec = new Recorder();
        manager.request("MSFT", rec.listener(HistoricalTickListener.class), range(new DefaultHistoricalTickRequest(23L), 0, 160));
        // Once disconnected, a request fails at once with NOTCONNECTED instead of reaching a
        // server.
        assertEquals(Arrays.asList("onRequested", "onError:DBCAPI_ERROR_NOTCONNECTED"), errors(rec));
    }

    @Test
    public void theOptionsStringsDbcUtilBuilds() {
        HistoricalTickRequest request = new DefaultHistoricalTickRequest(1L);
        request.addOption(new DbcForwardRequestOption(true)).addOption(new DbcCidRequestOption(false));
        // The tick count comes first, then each option in the order it was added, each with a
        // leading space.
        assertEquals(" NTICS=5 FORWARD=T CID=F", DbcUtil.convertToTickHistType(request.getOptions(), 5));
        assertEquals(" NBARS=2", DbcUtil.convertToIntradayHistType(Collections.emptyList(), 2));
        assertTrue(DbcUtil.isForwardRequest(request.getOptions()));
        assertFalse(DbcUtil.isForwardRequest(Collections.singletonList(new DbcForwardRequestOption(false))));
        // The conversion truncates to whole seconds, so the extra 999 ms are dropped.
        assertEquals(1707489000, (int) DbcUtil.convertDateToInteger(new Date(T0 * 1000 + 999)));
    }

    @Test
    public void theCidHeaderKeepsTheReservedByteOutOfTheQualifiers() {
        byte[] record = new byte[TickRecordCIDStructure.SIZE];
        // The 'R' placed in the reserved byte must not show up in the parsed qualifiers, which are
        // read from bytes 20 to 23 only.
        record[19] = 'R'; // reserved, then secqualifiers[4]
        System.arraycopy("ABCD".getBytes(), 0, record, 20, 4);
        assertEquals("ABCD", new String(new TickRecordCIDStructure(record).secqualifiers));
    }
}
