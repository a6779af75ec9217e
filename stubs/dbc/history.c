/*
 * STAND-IN for the vendor library's history calls and the bar history and tick history servers
 * behind them (see dbcstub.h): DbcRequestHistoricalBarData (daily, weekly, monthly... bars),
 * DbcRequestTicDataMx2 (trade and quote ticks, CID ticks) and DbcRequestBarDataMx2 (intraday bars).
 * Every answer is computed from the request (symbol, range, count, bar length, options string)
 * and the bar and tick records of the market-data file (see its "bar and tick history" section):
 * longer bars are aggregated from the daily bars, intraday bars are built from the trade ticks.
 *
 * Replies (layouts read from ClientHistoryResponse6Structure, DailyBarRecordStructure,
 * TickServerResponseMxStructure, TickRecordStructure, TickRecordCIDStructure, TickBarStructure):
 * bar history: type 95, a 324-byte header and 84-byte bars, in messages of at most barsPerReply
 * bars, the last one flagged 0x10000000. Tick history: one message a request, type 82 (83 for CID
 * ticks), a 352-byte header and the records; when more than ticksPerReply records are due it
 * carries the first (FORWARD=T) or last ones and the flag 0x20000000 (more data), and the Java
 * side asks again for the rest of the range; the server turnaround tells how many records of an
 * NTICS/NBARS count were already sent.
 */
#include "dbcstub.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define LAST_CHUNK 0x10000000
#define MORE_DATA 0x20000000
#define RC_NO_DATA (-11)     /* nothing in the range asked for */
#define RC_BAD_REQUEST (-12) /* range ends before it begins, bad bar length, unknown option */
#define RC_NO_SYMBOL (-13)   /* the server has no history for the symbol */
#define RC_NOT_HERE (-14)    /* international symbol on the domestic tick server or the reverse */

/* ------------------------------------------------------------------ request options */

typedef struct {
    int count;          /* NBARS / NTICS (0: all) */
    int maxbars;        /* MAXBARS (0: no cap) */
    int forward;        /* FORWARD=T: count from the beginning of the range */
    char unit;          /* bar unit: S, D, W, M, Q, Y */
    int length;         /* bar length in units */
    int tickbar, volbar; /* NTICBAR / NTICBAR_VOL: bars of n trades / of volume v */
    int trades_only, quotes_only, cid;
    char exchange[16];
    const char *price, *size, *value; /* range conditions, e.g. ">:100&&<200" */
    int bad;
} opts_t;

static const char *BAR_KEYS[] = { "NBARS", "BARINTV", "FORWARD", "MAXBARS", "BACKADJT", "SPLIT", "CONTCHART",
    "NULLBAR", "SHIFTVOL", "SHIFTOI", "CURRENCY", "PRICETYPE", NULL };
static const char *TICK_KEYS[] = { "NTICS", "FORWARD", "TRADESONLY", "QUOTEONLY", "BBOONLY", "EXCHANGE", "CID",
    "APPLYCID", "DELETES", "NTICSEAL", "SEQNO", "BROKERID", "PRICE", "SIZE", "VALUE", "FORMT", NULL };
static const char *INTRADAY_KEYS[] = { "NBARS", "FORWARD", "BAR_LENGTH", "NTICBAR", "NTICBAR_VOL", "NTICBAR_VOL2",
    "NTICBAR_SEC", "NTICBAR_RANGE", "NTICBAR_PRCCHG", "EXCHANGE", "DIVIDEND", "SPLIT", "SETTLEMENT", "OUTSESSION",
    "NULLBAR", "FORMT", "FMR_PRICE_PERCENT", "PRICE_PERCENT", "OPENTIME1", "OPENTIME2", "OPENTIME3", "OPENTIME4",
    "CLOSETIME1", "CLOSETIME2", "CLOSETIME3", "CLOSETIME4", NULL };

/* A bar interval such as "Weekly", "3W", "2D" or "30S" into unit and length; 0 when not one. */
static int parse_interval(const char *v, char *unit, int *length) {
    static const char *names[] = { "Daily", "D", "Weekly", "W", "Monthly", "M", "Quarterly", "Q", "Yearly", "Y", NULL };
    for (int i = 0; names[i]; i += 2)
        if (!strcmp(v, names[i])) { *unit = names[i + 1][0]; *length = 1; return 1; }
    char *end;
    long n = strtol(v, &end, 10);
    if (end == v || n <= 0) return 0;
    if (!*end) { *unit = 'S'; *length = (int)n * 60; return 1; } /* a bare number: minutes */
    if (end[1] || !strchr("SDWMQY", *end)) return 0;
    *unit = *end;
    *length = (int)n;
    return 1;
}

static opts_t parse_opts(char *text, const char **known) {
    opts_t o;
    memset(&o, 0, sizeof o);
    o.unit = 'D';
    o.length = 1;
    char *save = NULL;
    for (char *tok = strtok_r(text, " ", &save); tok; tok = strtok_r(NULL, " ", &save)) {
        char *eq = strchr(tok, '=');
        if (!eq) { o.bad = 1; continue; }
        *eq = 0;
        const char *key = tok, *v = eq + 1;
        int k = 0;
        while (known[k] && strcmp(known[k], key)) k++;
        if (!known[k]) { o.bad = 1; continue; }
        int t = !strcmp(v, "T");
        if (!strcmp(key, "NBARS") || !strcmp(key, "NTICS")) o.count = atoi(v);
        else if (!strcmp(key, "MAXBARS")) o.maxbars = atoi(v);
        else if (!strcmp(key, "FORWARD")) o.forward = t;
        else if (!strcmp(key, "BARINTV") || !strcmp(key, "BAR_LENGTH")) { if (!parse_interval(v, &o.unit, &o.length)) o.bad = 1; }
        else if (!strcmp(key, "NTICBAR")) { o.tickbar = atoi(v); if (o.tickbar <= 0) o.bad = 1; }
        else if (!strcmp(key, "NTICBAR_VOL")) { o.volbar = atoi(v); if (o.volbar <= 0) o.bad = 1; }
        else if (!strcmp(key, "TRADESONLY")) o.trades_only = t;
        else if (!strcmp(key, "QUOTEONLY")) o.quotes_only = t;
        else if (!strcmp(key, "CID")) o.cid = t;
        else if (!strcmp(key, "EXCHANGE")) snprintf(o.exchange, sizeof o.exchange, "%s", v);
        else if (!strcmp(key, "PRICE")) o.price = v;
        else if (!strcmp(key, "SIZE")) o.size = v;
        else if (!strcmp(key, "VALUE")) o.value = v;
    }
    return o;
}

/* A range condition ("[&&|'||']<op><number>..." with op >, <, >: or <:) applied to x. */
static int range_ok(const char *cond, double x) {
    if (!cond) return 1;
    int result = 1, join = 0; /* 0 first, 1 and, 2 or */
    const char *p = cond;
    while (*p) {
        if (!strncmp(p, "&&", 2)) { join = 1; p += 2; }
        else if (!strncmp(p, "||", 2)) { join = 2; p += 2; }
        char op = *p++;
        int equal = *p == ':';
        if (equal) p++;
        char *end;
        double v = strtod(p, &end);
        if (end == p) break;
        p = end;
        int ok = op == '>' ? (equal ? x >= v : x > v) : (equal ? x <= v : x < v);
        result = join == 0 ? ok : join == 1 ? (result && ok) : (result || ok);
    }
    return result;
}

/* ------------------------------------------------------------------ times and periods */

static long long days_to_secs(long long day) { return day * 86400; }

/* The start of the period of `length` units that holds t (UTC; weeks start on Monday). */
static long long period_start(long long t, char unit, int length) {
    if (length < 1) length = 1;
    long long day = t / 86400;
    switch (unit) {
    case 'S': return t - t % length;
    case 'D': return days_to_secs(day - day % length);
    case 'W': { long long week = (day - 4) / 7; return days_to_secs((week - week % length) * 7 + 4); }
    default: {
        time_t tt = (time_t)t;
        struct tm tm;
        gmtime_r(&tt, &tm);
        int months = (unit == 'Y' ? 12 : unit == 'Q' ? 3 : 1) * length;
        int m = (tm.tm_year + 1900) * 12 + tm.tm_mon;
        m -= m % months;
        struct tm s;
        memset(&s, 0, sizeof s);
        s.tm_year = m / 12 - 1900;
        s.tm_mon = m % 12;
        s.tm_mday = 1;
        return (long long)timegm(&s);
    }
    }
}

static int yyyymmdd(long long t) {
    time_t tt = (time_t)t;
    struct tm tm;
    gmtime_r(&tt, &tm);
    return (tm.tm_year + 1900) * 10000 + (tm.tm_mon + 1) * 100 + tm.tm_mday;
}

/* ------------------------------------------------------------------ choosing what to send */

typedef struct { int from, to, more; } span_t;

/* Of n items sorted by time: keep the first (forward) or last `budget` ones (budget < 0: all),
 * then send at most `cap` of them from that end, never splitting a second. */
static span_t choose(const long long *times, int n, int budget, int cap, int forward) {
    span_t s = { 0, n, 0 };
    if (budget >= 0 && budget < n) { if (forward) s.to = budget; else s.from = n - budget; }
    if (cap > 0 && s.to - s.from > cap) {
        if (forward) {
            int to = s.from + cap;
            while (to < s.to && times[to] == times[to - 1]) to++;
            s.more = to < s.to;
            s.to = to;
        } else {
            int from = s.to - cap;
            while (from > s.from && times[from - 1] == times[from]) from--;
            s.more = from > s.from;
            s.from = from;
        }
    }
    return s;
}

static int server_limit(const char *name, int dflt) {
    return (int)rec_long(data_find("histserver", "limits"), name, dflt);
}

static void put32(unsigned char *p, int off, int32_t v) { memcpy(p + off, &v, 4); }
static void put64(unsigned char *p, int off, int64_t v) { memcpy(p + off, &v, 8); }
static void putd(unsigned char *p, int off, double v) { memcpy(p + off, &v, 8); }
static void puts_(unsigned char *p, int off, const char *s, int max) { if (s) strncpy((char *)p + off, s, max); }

/* ------------------------------------------------------------------ bar history */

typedef struct { int date; double open, high, low, close, volume, oi, settle; int settle_date; long long day; } bar_t;

static void send_history(conn_t *c, const char *symbol, int begin, int end, const char *options, int64_t ta,
                         int rc, const bar_t *bars, int n) {
    int per = server_limit("barsPerReply", 100);
    if (per < 1) per = 1;
    int sent = 0;
    do {
        int count = rc == 0 ? (n - sent < per ? n - sent : per) : 0;
        int len = 324 + 84 * count;
        unsigned char *m = calloc(1, len);
        put32(m, 0, 1);
        put32(m, 4, sent + count >= n || rc ? LAST_CHUNK : 0);
        put32(m, 8, begin);
        put32(m, 12, end);
        put64(m, 16, ta);
        puts_(m, 24, symbol, 31);
        put32(m, 56, rc);
        put32(m, 60, count);
        put32(m, 64, (int)strlen(options));
        puts_(m, 68, options, 255);
        for (int i = 0; i < count; i++) {
            const bar_t *b = &bars[sent + i];
            unsigned char *r = m + 324 + 84 * i;
            put32(r, 0, b->date);
            putd(r, 8, b->open);
            putd(r, 16, b->high);
            putd(r, 24, b->low);
            putd(r, 32, b->close);
            putd(r, 40, b->volume);
            putd(r, 48, b->oi);
            put32(r, 64, b->date);
            put32(r, 68, b->settle_date);
            putd(r, 72, b->settle);
            put32(r, 80, 1);
        }
        conn_push(c, STUB_REPLY_MS, 95, 0, symbol, m, len, NULL);
        free(m);
        sent += count;
    } while (rc == 0 && sent < n);
}

int DbcRequestHistoricalBarData(void *handle, const char *symbol, int begin, int end, const char *options, int64_t ta) {
    conn_t *c = conn_get(handle);
    if (!c) return -105;
    if (!symbol || !*symbol) return -111;
    const char *opt_text = options ? options : "";
    char *copy = strdup(opt_text);
    opts_t o = parse_opts(copy, BAR_KEYS);
    free(copy);
    if (o.bad || (begin > 0 && end > 0 && end < begin) || o.unit == 'S') {
        send_history(c, symbol, begin, end, opt_text, ta, RC_BAD_REQUEST, NULL, 0);
        return 0;
    }
    /* The daily bars of the symbol in the range, in date order. */
    int n = 0, cap = 16, known = 0;
    bar_t *daily = malloc(cap * sizeof *daily);
    for (const rec_t *r = data_find("bar", symbol); r; r = data_next(r, "bar")) {
        if (strcmp(r->key, symbol)) continue;
        known = 1;
        long long t = parse_time(rec_get(r, "date"));
        int date = yyyymmdd(t);
        if ((begin > 0 && date < begin) || (end > 0 && date > end)) continue;
        if (n == cap) daily = realloc(daily, (cap *= 2) * sizeof *daily);
        bar_t b = { date, rec_double(r, "open", 0), rec_double(r, "high", 0), rec_double(r, "low", 0),
                    rec_double(r, "close", 0), rec_double(r, "volume", 0), rec_double(r, "oi", 0),
                    rec_double(r, "settle", 0), rec_get(r, "settledate") ? yyyymmdd(parse_time(rec_get(r, "settledate"))) : 0,
                    t / 86400 };
        int i = n++;
        while (i > 0 && daily[i - 1].date > date) { daily[i] = daily[i - 1]; i--; }
        daily[i] = b;
    }
    /* Longer bars: open of the first day, highest high, lowest low, close, open interest and
     * settlement of the last day, summed volume; dated by the last trading day of the period. */
    bar_t *bars = malloc((n > 0 ? n : 1) * sizeof *bars);
    int m = 0;
    long long current = -1;
    for (int i = 0; i < n; i++) {
        long long p = period_start(days_to_secs(daily[i].day), o.unit, o.length);
        if (m > 0 && p == current) {
            bar_t *b = &bars[m - 1];
            if (daily[i].high > b->high) b->high = daily[i].high;
            if (daily[i].low < b->low) b->low = daily[i].low;
            b->close = daily[i].close;
            b->volume += daily[i].volume;
            b->oi = daily[i].oi;
            b->settle = daily[i].settle;
            b->settle_date = daily[i].settle_date;
            b->date = daily[i].date;
        } else {
            bars[m++] = daily[i];
            current = p;
        }
    }
    int count = o.count > 0 ? o.count : -1;
    if (o.maxbars > 0 && (count < 0 || o.maxbars < count)) count = o.maxbars;
    int from = 0, to = m;
    if (count >= 0 && count < m) { if (o.forward) to = count; else from = m - count; }
    int rc = !known ? RC_NO_SYMBOL : to > from ? 0 : RC_NO_DATA;
    send_history(c, symbol, begin, end, opt_text, ta, rc, bars + from, to - from);
    free(daily);
    free(bars);
    return 0;
}

/* ------------------------------------------------------------------ ticks */

typedef struct {
    long long time;
    int kind; /* 1 trade, 0 quote, 2 info */
    double price, bid, ask, vwap;
    uint32_t size, bidsize, asksize, cum, seq, prevseq;
    int line, series;
    long long exchtime;
    char exch[5], bidexch[5], askexch[5];
} tick_t;

static int tick_order(const void *a, const void *b) {
    const tick_t *x = a, *y = b;
    if (x->time != y->time) return x->time < y->time ? -1 : 1;
    return x->seq < y->seq ? -1 : x->seq > y->seq;
}

/* All ticks of the symbol in time order, with the cumulative volume and VWAP of the day computed. */
static tick_t *load_ticks(const char *symbol, int *count) {
    int n = 0, cap = 16;
    tick_t *ticks = malloc(cap * sizeof *ticks);
    for (const rec_t *r = data_find("tick", symbol); r; r = data_next(r, "tick")) {
        if (strcmp(r->key, symbol)) continue;
        if (n == cap) ticks = realloc(ticks, (cap *= 2) * sizeof *ticks);
        tick_t *t = &ticks[n];
        memset(t, 0, sizeof *t);
        const char *type = rec_get(r, "type");
        t->kind = type && !strcmp(type, "quote") ? 0 : type && !strcmp(type, "info") ? 2 : 1;
        t->time = parse_time(rec_get(r, "time"));
        t->exchtime = rec_get(r, "exchtime") ? parse_time(rec_get(r, "exchtime")) : t->time;
        t->price = rec_double(r, "price", 0);
        t->size = (uint32_t)rec_long(r, "size", 0);
        t->bid = rec_double(r, "bid", 0);
        t->ask = rec_double(r, "ask", 0);
        t->bidsize = (uint32_t)rec_long(r, "bidsize", 0);
        t->asksize = (uint32_t)rec_long(r, "asksize", 0);
        t->seq = (uint32_t)rec_long(r, "seq", n + 1);
        t->prevseq = (uint32_t)rec_long(r, "prevseq", 0);
        t->line = (int)rec_long(r, "line", 0);
        t->series = (int)rec_long(r, "series", 0);
        snprintf(t->exch, 5, "%s", rec_get(r, "exchange") ? rec_get(r, "exchange") : "");
        snprintf(t->bidexch, 5, "%s", rec_get(r, "bidexchange") ? rec_get(r, "bidexchange") : "");
        snprintf(t->askexch, 5, "%s", rec_get(r, "askexchange") ? rec_get(r, "askexchange") : "");
        n++;
    }
    qsort(ticks, n, sizeof *ticks, tick_order);
    double volume = 0, turnover = 0;
    for (int i = 0; i < n; i++) {
        if (i > 0 && ticks[i].time / 86400 != ticks[i - 1].time / 86400) volume = turnover = 0;
        if (ticks[i].kind == 1) {
            volume += ticks[i].size;
            turnover += ticks[i].price * ticks[i].size;
        }
        ticks[i].cum = (uint32_t)volume;
        ticks[i].vwap = volume > 0 ? turnover / volume : 0;
    }
    *count = n;
    return ticks;
}

static int tick_wanted(const tick_t *t, const opts_t *o, int cid) {
    if (t->kind == 2 && !cid) return 0;
    if (o->trades_only && t->kind == 0) return 0;
    if (o->quotes_only && t->kind != 0) return 0;
    if (o->exchange[0] && (t->kind == 0 ? strcmp(t->bidexch, o->exchange) && strcmp(t->askexch, o->exchange)
                                        : strcmp(t->exch, o->exchange) != 0)) return 0;
    if (t->kind != 0 && !(range_ok(o->price, t->price) && range_ok(o->size, t->size)
                          && range_ok(o->value, t->price * t->size))) return 0;
    return 1;
}

/* The reply header of the tick server (TickServerResponseMxStructure). */
static unsigned char *tick_header(int len, int flags, long long tbegin, long long tend, int barlen, int64_t ta,
                                  const char *symbol, int rc, int count, int datasize, int32_t server_ta,
                                  const char *options) {
    unsigned char *m = calloc(1, len);
    put32(m, 0, 1);
    put32(m, 8, flags);
    put32(m, 12, (int32_t)tbegin);
    put32(m, 16, (int32_t)tend);
    put32(m, 20, barlen);
    put64(m, 24, ta);
    puts_(m, 32, symbol, 31);
    put32(m, 64, rc);
    put32(m, 68, count);
    put32(m, 72, datasize);
    put32(m, 76, server_ta);
    put32(m, 92, (int)strlen(options));
    puts_(m, 96, options, 255);
    return m;
}

#define TICK_HEADER 352

int DbcIsInternationalSymbol(const char *symbol); /* core.c */

static void tick_error(conn_t *c, const char *symbol, int begin, int end, int barlen, int64_t ta, int rc,
                       const char *options) {
    unsigned char *m = tick_header(TICK_HEADER, LAST_CHUNK, begin, end, barlen, ta, symbol, rc, 0, 0, 0, options);
    conn_push(c, STUB_REPLY_MS, 82, 0, symbol, m, TICK_HEADER, NULL);
    free(m);
}

/* Checks a tick server request; 0 when it can be served, else the reply code. */
static int tick_check(conn_t *c, const char *symbol, int begin, int end, const opts_t *o) {
    int international = DbcIsInternationalSymbol(symbol) == 0;
    if (o->bad || end < begin) return RC_BAD_REQUEST;
    if (international != (conn_kind(c) == 32)) return RC_NOT_HERE;
    if (!data_find("tick", symbol)) return RC_NO_SYMBOL;
    return 0;
}

int DbcRequestTicDataMx2(void *handle, const char *symbol, int begin, int end, const char *options, int64_t ta,
                         int64_t server_ta) {
    conn_t *c = conn_get(handle);
    if (!c) return -105;
    if (!symbol || !*symbol) return -111;
    const char *opt_text = options ? options : "";
    char *copy = strdup(opt_text);
    opts_t o = parse_opts(copy, TICK_KEYS);
    int rc = tick_check(c, symbol, begin, end, &o);
    if (rc) { tick_error(c, symbol, begin, end, 0, ta, rc, opt_text); free(copy); return 0; }
    int n, m = 0;
    tick_t *all = load_ticks(symbol, &n);
    tick_t *ticks = malloc((n > 0 ? n : 1) * sizeof *ticks);
    long long *times = malloc((n > 0 ? n : 1) * sizeof *times);
    for (int i = 0; i < n; i++)
        if (all[i].time >= begin && all[i].time <= end && tick_wanted(&all[i], &o, o.cid)) {
            times[m] = all[i].time;
            ticks[m++] = all[i];
        }
    int budget = o.count > 0 ? o.count - (int)server_ta : -1;
    span_t s = choose(times, m, budget, server_limit("ticksPerReply", 500), o.forward);
    if (s.to <= s.from) {
        tick_error(c, symbol, begin, end, 0, ta, RC_NO_DATA, opt_text);
    } else {
        int count = s.to - s.from, size = o.cid ? 96 : 40, len = TICK_HEADER + size * count;
        int flags = (o.cid ? 4 : 2) | (s.more ? MORE_DATA : LAST_CHUNK);
        unsigned char *msg = tick_header(len, flags, times[s.from], times[s.to - 1], 0, ta, symbol, 0, count,
                                         size * count, (int32_t)server_ta + count, opt_text);
        for (int i = 0; i < count; i++) {
            const tick_t *t = &ticks[s.from + i];
            unsigned char *r = msg + TICK_HEADER + size * i;
            int flag = t->kind == 1 ? 1 : t->kind == 2 ? 0x40000 : 0;
            put32(r, 0, (int32_t)t->time);
            put32(r, 4, flag);
            if (!o.cid) {
                if (t->kind == 1) {
                    putd(r, 8, t->price); put32(r, 16, t->size); put32(r, 20, t->cum); puts_(r, 24, t->exch, 4);
                } else {
                    putd(r, 8, t->bid); putd(r, 16, t->ask); put32(r, 24, t->bidsize); put32(r, 28, t->asksize);
                    puts_(r, 32, t->bidexch, 4); puts_(r, 36, t->askexch, 4);
                }
                continue;
            }
            put32(r, 8, (int32_t)t->exchtime);
            put32(r, 12, t->seq);
            r[16] = t->line & 0xff; r[17] = (t->line >> 8) & 0xff;
            r[18] = (unsigned char)t->series;
            if (t->kind == 1) {
                putd(r, 24, t->price); put32(r, 32, t->size); put32(r, 36, t->cum); puts_(r, 40, t->exch, 4);
                putd(r, 48, t->vwap);
            } else if (t->kind == 2) {
                putd(r, 24, t->price); put32(r, 32, t->size); put32(r, 36, t->prevseq); puts_(r, 40, t->exch, 4);
            } else {
                putd(r, 24, t->bid); putd(r, 32, t->ask); put32(r, 40, t->bidsize); put32(r, 44, t->asksize);
                puts_(r, 48, t->bidexch, 4); puts_(r, 52, t->askexch, 4);
            }
        }
        conn_push(c, STUB_REPLY_MS, o.cid ? 83 : 82, 0, symbol, msg, len, NULL);
        free(msg);
    }
    free(all); free(ticks); free(times); free(copy);
    return 0;
}

/* ------------------------------------------------------------------ intraday bars */

typedef struct { long long time, last_tick; double open, high, low, last; int64_t volume; int trades; } ibar_t;

int DbcRequestBarDataMx2(void *handle, const char *symbol, int begin, int end, int barlen, const char *options,
                         int64_t ta, int64_t server_ta) {
    conn_t *c = conn_get(handle);
    if (!c) return -105;
    if (!symbol || !*symbol) return -111;
    const char *opt_text = options ? options : "";
    char *copy = strdup(opt_text);
    opts_t o = parse_opts(copy, INTRADAY_KEYS);
    /* The bar length is in minutes unless BAR_LENGTH gives it with its unit. */
    if (!strstr(opt_text, "BAR_LENGTH=")) { o.unit = 'S'; o.length = barlen * 60; }
    int rc = tick_check(c, symbol, begin, end, &o);
    if (!rc && o.length <= 0 && !o.tickbar && !o.volbar) rc = RC_BAD_REQUEST;
    if (rc) { tick_error(c, symbol, begin, end, barlen, ta, rc, opt_text); free(copy); return 0; }
    int n, m = 0;
    tick_t *all = load_ticks(symbol, &n);
    ibar_t *bars = malloc((n > 0 ? n : 1) * sizeof *bars);
    long long *times = malloc((n > 0 ? n : 1) * sizeof *times), current = -1;
    o.trades_only = 1;
    for (int i = 0; i < n; i++) {
        const tick_t *t = &all[i];
        if (t->time < begin || t->time > end || !tick_wanted(t, &o, 0)) continue;
        long long p = period_start(t->time, o.unit, o.length);
        ibar_t *b = m > 0 ? &bars[m - 1] : NULL;
        int same = b && (o.tickbar ? b->trades < o.tickbar : o.volbar ? b->volume < o.volbar : p == current);
        if (!same) {
            b = &bars[m++];
            memset(b, 0, sizeof *b);
            b->time = o.tickbar || o.volbar ? t->time : p;
            b->open = b->high = b->low = t->price;
            current = p;
        }
        if (t->price > b->high) b->high = t->price;
        if (t->price < b->low) b->low = t->price;
        b->last = t->price;
        b->volume += t->size;
        b->trades++;
        b->last_tick = t->time;
    }
    for (int i = 0; i < m; i++) times[i] = bars[i].time;
    int budget = o.count > 0 ? o.count - (int)server_ta : -1;
    span_t s = choose(times, m, budget, server_limit("barsPerReply", 100), o.forward);
    if (s.to <= s.from) {
        tick_error(c, symbol, begin, end, barlen, ta, RC_NO_DATA, opt_text);
    } else {
        int count = s.to - s.from, len = TICK_HEADER + 56 * count;
        unsigned char *msg = tick_header(len, 1 | (s.more ? MORE_DATA : LAST_CHUNK), bars[s.from].time,
                                         bars[s.to - 1].last_tick, barlen, ta, symbol, 0, count, 56 * count,
                                         (int32_t)server_ta + count, opt_text);
        for (int i = 0; i < count; i++) {
            const ibar_t *b = &bars[s.from + i];
            unsigned char *r = msg + TICK_HEADER + 56 * i;
            put32(r, 0, (int32_t)b->time);
            put32(r, 4, barlen);
            putd(r, 16, b->open);
            putd(r, 24, b->high);
            putd(r, 32, b->low);
            putd(r, 40, b->last);
            put64(r, 48, b->volume);
        }
        conn_push(c, STUB_REPLY_MS, 82, 0, symbol, msg, len, NULL);
        free(msg);
    }
    free(all); free(bars); free(times); free(copy);
    return 0;
}
