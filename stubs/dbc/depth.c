/*
 * STAND-IN for the market-depth part of the vendor's native client library and for the depth
 * server behind it (see dbcstub.h): the old Add/Delete calls of each depth kind, the
 * MarketDepthRequest subscriptions (SubscribeDepthSymbol), the net order imbalance subscriptions
 * and GetDepthInfo. Every answer is built from the "depth", "book", "imbalance" and "depthinfo"
 * records of the market-data file (documented in its "market depth" section) in the byte layout
 * that the Java reader of that message type parses (A managers/dbc/DbcMarketDepthManager).
 */
#include "dbcstub.h"

#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define MAX_ENTRIES 256

/* Status codes of the depth server (the Java code maps them in DbcCodes.DBCAPI_ERROR). */
#define NOT_ENTITLED -11
#define NOT_CONNECTED -105
#define NOT_SUPPORTED -108
#define INVALID_PARAM -111
#define CANNOT_RESOLVE_DEPTHTYPE -200
#define INVALID_DEPTHTYPE -201
#define DEPTH_SYMBOL_NOT_FOUND -203
#define INVALID_SOURCE -204

/* One book entry of the data file: an order or a quote of a market maker on one side. */
typedef struct {
    char side;              /* 'B' bid, 'A' ask */
    char op;                /* 'A' add, 'U' update, 'D' delete, 'C' close */
    double price;
    int size, broker, source, after;
    char mm[32], order[32], exch;
    int32_t time;
} entry_t;

/* A price level or a market maker's row, built from entries. */
typedef struct {
    char side, op, exch;
    double price, ask_price;
    int size, ask_size, count, level, flags;
    char mm[32];
    int32_t time;
} row_t;

/* ------------------------------------------------------------------ the data */

static const rec_t *symbol_rec(const char *symbol) { return data_find("depth", symbol); }

static int has_book(const char *symbol) { return data_find("book", symbol) != NULL; }

static int entitled(const char *symbol) { return rec_long(symbol_rec(symbol), "entitled", 1) != 0; }

static char side_of(const char *s) {
    if (!s) return 0;
    if (*s == 'b' || *s == 'B') return 'B';
    if (*s == 'a' || *s == 'A' || *s == 's' || *s == 'S') return 'A';
    return 0;
}

static char op_of(const char *s) {
    if (!s || !*s) return 'A';
    char c = *s >= 'a' ? (char)(*s - 32) : *s;
    return c == 'U' || c == 'D' || c == 'C' ? c : 'A';
}

/* The entries of a symbol's book: with source >= 1 only that source's, with filter 1 only board
 * lots (size at least the symbol's lot), with filter 2 only odd lots. */
static int load_book(const char *symbol, int source, int filter, entry_t *out) {
    int n = 0;
    long long lot = rec_long(symbol_rec(symbol), "lot", 100);
    long long dflt_source = rec_long(symbol_rec(symbol), "source", 0);
    for (const rec_t *r = data_next(NULL, "book"); r && n < MAX_ENTRIES; r = data_next(r, "book")) {
        if (strcmp(r->key, symbol)) continue;
        entry_t *e = &out[n];
        memset(e, 0, sizeof *e);
        e->side = side_of(rec_get(r, "side"));
        if (!e->side) continue;
        e->op = op_of(rec_get(r, "op"));
        e->price = rec_double(r, "price", 0);
        e->size = (int)rec_long(r, "size", 0);
        e->broker = (int)rec_long(r, "broker", 0);
        e->source = (int)rec_long(r, "source", dflt_source);
        e->after = (int)rec_long(r, "after", 0);
        const char *v;
        if ((v = rec_get(r, "mm"))) strncpy(e->mm, v, sizeof e->mm - 1);
        if ((v = rec_get(r, "order"))) strncpy(e->order, v, sizeof e->order - 1);
        e->exch = (v = rec_get(r, "exchange")) && *v ? *v : ' ';
        e->time = (int32_t)(rec_get(r, "time") ? parse_time(rec_get(r, "time")) : time(NULL));
        if (source >= 1 && e->source != source) continue;
        if (filter == 1 && e->size < lot) continue;
        if (filter == 2 && e->size >= lot) continue;
        n++;
    }
    return n;
}

/* ------------------------------------------------------------------ rows */

static int better(char side, double a, double b) { return side == 'B' ? a > b : a < b; }

/* The level of a price on its side: 1 + the distinct better prices in the book. */
static int level_of(const entry_t *book, int n, char side, double price) {
    double seen[MAX_ENTRIES];
    int k = 0;
    for (int i = 0; i < n; i++) {
        if (book[i].side != side || !better(side, book[i].price, price)) continue;
        int dup = 0;
        for (int j = 0; j < k; j++) dup |= seen[j] == book[i].price;
        if (!dup) seen[k++] = book[i].price;
    }
    return k + 1;
}

/* Entries summed by side and price (bids best first, then asks best first). */
static int price_rows(const entry_t *e, int n, const entry_t *book, int nbook, row_t *out) {
    int k = 0;
    for (int i = 0; i < n; i++) {
        int j = 0;
        while (j < k && !(out[j].side == e[i].side && out[j].price == e[i].price)) j++;
        if (j == k) {
            memset(&out[k], 0, sizeof out[k]);
            out[k].side = e[i].side;
            out[k].price = e[i].price;
            out[k].op = e[i].op;
            out[k].exch = e[i].exch;
            out[k].level = level_of(book, nbook, e[i].side, e[i].price);
            k++;
        }
        out[j].size += e[i].size;
        out[j].count++;
        if (e[i].time > out[j].time) out[j].time = e[i].time;
    }
    for (int i = 1; i < k; i++)
        for (int j = i; j > 0; j--) {
            row_t *a = &out[j - 1], *b = &out[j];
            int swap = a->side != b->side ? a->side == 'A' && b->side == 'B' : a->level > b->level;
            if (!swap) break;
            row_t t = *a; *a = *b; *b = t;
        }
    return k;
}

/* Entries joined by market maker: one row with its bid and its ask (flags bit 0 bid, bit 1 ask). */
static int maker_rows(const entry_t *e, int n, row_t *out) {
    int k = 0;
    for (int i = 0; i < n; i++) {
        int j = 0;
        while (j < k && strcmp(out[j].mm, e[i].mm)) j++;
        if (j == k) {
            memset(&out[k], 0, sizeof out[k]);
            memcpy(out[k].mm, e[i].mm, sizeof out[k].mm);
            out[k].op = e[i].op;
            k++;
        }
        if (e[i].side == 'B') { out[j].flags |= 1; out[j].price = e[i].price; out[j].size = e[i].size; }
        else { out[j].flags |= 2; out[j].ask_price = e[i].price; out[j].ask_size = e[i].size; }
        if (e[i].time > out[j].time) out[j].time = e[i].time;
    }
    return k;
}

/* The place of a row's level (side and price) among rows, k when none. */
static int find_row(const row_t *rows, int k, const row_t *r) {
    int j = 0;
    while (j < k && !(rows[j].side == r->side && rows[j].price == r->price)) j++;
    return j;
}

/* The rows of the price levels that an update changed, from the book before it and after it: the
 * levels it emptied (op 'D', size and count 0), then each level whose size or count (or, when the
 * layout carries it, rank) differs (op 'A' for a new level, 'U' otherwise), all at the update's time. */
static int changed_rows(const entry_t *prev, int nprev, const entry_t *book, int nbook, int ranked, int32_t time, row_t *out) {
    row_t old[MAX_ENTRIES], now[MAX_ENTRIES];
    int nold = price_rows(prev, nprev, prev, nprev, old), nnow = price_rows(book, nbook, book, nbook, now), k = 0;
    for (int i = 0; i < nold; i++) {
        if (find_row(now, nnow, &old[i]) < nnow) continue;
        out[k] = old[i];
        out[k].op = 'D';
        out[k].size = out[k].count = 0;
        out[k++].time = time;
    }
    for (int i = 0; i < nnow; i++) {
        int j = find_row(old, nold, &now[i]);
        if (j < nold && old[j].size == now[i].size && old[j].count == now[i].count && (!ranked || old[j].level == now[i].level)) continue;
        out[k] = now[i];
        out[k].op = j < nold ? 'U' : 'A';
        out[k++].time = time;
    }
    return k;
}

/* An update applied to the book: a delete takes out, an update replaces the entry of its side with
 * its order id (without one: its market maker; without both: its price); anything else is added. */
static int apply_entry(entry_t *book, int n, const entry_t *x) {
    int j = 0;
    while (j < n && !((x->op == 'U' || x->op == 'D') && book[j].side == x->side
                      && (*x->order ? !strcmp(book[j].order, x->order) : *x->mm ? !strcmp(book[j].mm, x->mm) : book[j].price == x->price))) j++;
    if (x->op == 'D') {
        if (j < n) memmove(&book[j], &book[j + 1], (size_t)(--n - j) * sizeof *book);
    } else if (j < n) book[j] = *x;
    else if (n < MAX_ENTRIES) book[n++] = *x;
    return n;
}

/* ------------------------------------------------------------------ byte layouts */

static void put32(buf_t *b, int32_t v) { buf_put(b, &v, 4); }
static void putd(buf_t *b, double v) { buf_put(b, &v, 8); }
static void put8(buf_t *b, int v) { unsigned char c = (unsigned char)v; buf_put(b, &c, 1); }
static void putstr(buf_t *b, const char *s, int width) {
    char tmp[64] = {0};
    if (s) strncpy(tmp, s, (size_t)width - 1);
    buf_put(b, tmp, width);
}
static void fill_to(buf_t *b, int start, int size) { if (b->len < start + size) buf_zero(b, start + size - b->len); }

/* The decimal places a price needs (at most 6): the base code of a price sent as an integer. */
static int base_of(double price) {
    for (int d = 0; d < 6; d++) {
        double v = price * pow(10, d);
        if (fabs(v - llround(v)) < 1e-6) return d;
    }
    return 6;
}

static int32_t as_long(double price, int base) { return (int32_t)llround(price * pow(10, base)); }

static int action_of(char op) { return op == 'U' ? 2 : op == 'D' ? 3 : op == 'C' ? 4 : 1; }

/* The old calls' messages: header (8 bytes, 12 for 55 and 61), then the records of the kind. prev:
 * the book before the update e (NULL, nprev 0 when e is the book). */
static void old_layout(buf_t *b, int type, const entry_t *e, int n, const entry_t *book, int nbook,
                       const entry_t *prev, int nprev, const char *currency) {
    row_t rows[MAX_ENTRIES];
    put32(b, 1);            /* market open */
    put32(b, prev != NULL); /* 0 snapshot, 1 update */
    if (type == 55 || type == 61) put32(b, 0);
    if (type == 55) {       /* Level II: one 64-byte record per market maker */
        int k = maker_rows(e, n, rows);
        for (int i = 0; i < k; i++) {
            int s = b->len, base = base_of(rows[i].price) > base_of(rows[i].ask_price) ? base_of(rows[i].price) : base_of(rows[i].ask_price);
            put32(b, rows[i].flags);
            putstr(b, rows[i].mm, 32);
            put32(b, as_long(rows[i].price, base));     /* level II has no delete: a size of 0 */
            put32(b, rows[i].op == 'D' ? 0 : rows[i].size);
            put32(b, as_long(rows[i].ask_price, base));
            put32(b, rows[i].op == 'D' ? 0 : rows[i].ask_size);
            put32(b, rows[i].time);
            put8(b, 0);
            put8(b, 1);
            put8(b, rows[i].op == 'A' ? 0 : 1);
            put8(b, base);
            put32(b, i == k - 1);
            fill_to(b, s, 64);
        }
        return;
    }
    if (type == 59 || type == 61 || type == 62 || type == 68 || type == 93) {   /* price levels */
        int k = prev ? changed_rows(prev, nprev, book, nbook, type != 62, e->time, rows) : price_rows(e, n, book, nbook, rows), book_base = 0;
        for (int i = 0; i < nbook + nprev; i++) {   /* CBT and CME: one base code for the whole book */
            int d = base_of(i < nbook ? book[i].price : prev[i - nbook].price);
            if (d > book_base) book_base = d;
        }
        for (int i = 0; i < k; i++) {
            row_t *r = &rows[i];
            int s = b->len, base = type == 59 || type == 61 ? book_base : base_of(r->price);
            if (type == 59 || type == 61) {      /* CBT 32 bytes, CME 36: integer price and base code */
                put32(b, r->level);
                put8(b, r->side); buf_zero(b, 3);
                put32(b, as_long(r->price, base));
                put32(b, r->size);
                if (type == 61) put32(b, r->count);
                put8(b, base); buf_zero(b, 3);
                put32(b, r->time);
                put8(b, r->op);
                fill_to(b, s, type == 59 ? 32 : 36);
            } else if (type == 62) {             /* NYSE open book, 48 bytes */
                put8(b, 'Q'); put8(b, r->side); buf_zero(b, 6);
                putd(b, r->price);
                put32(b, r->size);
                put8(b, ' '); buf_zero(b, 3);
                put32(b, r->time);
                put8(b, r->op); buf_zero(b, 3);
                put32(b, 1); put32(b, 0); put32(b, i == k - 1);
                fill_to(b, s, 48);
            } else {                             /* Euronext 56 bytes, generic aggregate 40 */
                put8(b, r->side); buf_zero(b, 3);
                put32(b, r->level);
                putd(b, r->price);
                put32(b, r->size);
                put32(b, r->count);
                put8(b, base); buf_zero(b, 3);
                put32(b, r->time);
                put8(b, 1);
                if (type == 68) putstr(b, currency, 16);
                put8(b, r->op);
                fill_to(b, s, type == 68 ? 56 : 40);
            }
        }
        return;
    }
    for (int i = 0; i < n; i++) {       /* one record per entry */
        const entry_t *x = &e[i];
        int s = b->len, size = 0;
        switch (type) {
        case 56:    /* ECN, 96 bytes */
            putstr(b, x->mm, 32);
            putd(b, x->price);
            put32(b, x->size);
            put32(b, x->time);
            put8(b, x->op); buf_zero(b, 3);
            put32(b, x->side == 'B' ? 1 : 2);
            putstr(b, x->mm, 32);
            size = 96;
            break;
        case 64:    /* total view (prime with depth), 72 bytes */
            put8(b, x->side);
            putstr(b, x->mm, 32);
            buf_zero(b, 7);
            putd(b, x->price);
            put32(b, x->size);
            put32(b, x->size);
            put8(b, 0); put8(b, 0); buf_zero(b, 2);
            put32(b, x->time);
            put8(b, x->op);
            size = 72;
            break;
        case 66:    /* LSE, 80 bytes */
            put32(b, (int32_t)atol(x->order));
            putstr(b, x->mm, 32);
            put8(b, x->side); buf_zero(b, 3);
            putd(b, x->price);
            put32(b, x->size);
            put32(b, x->time);
            putstr(b, currency, 16);
            put8(b, ' '); put8(b, ' '); put8(b, x->op); put8(b, 1);
            size = 80;
            break;
        case 67:    /* OTC (pink sheets), 72 bytes */
            putstr(b, x->mm, 32);
            put8(b, x->side); buf_zero(b, 7);
            putd(b, x->price);
            put32(b, x->size);
            put8(b, base_of(x->price)); buf_zero(b, 3);
            put32(b, x->time);
            put8(b, 1); put8(b, 0); put8(b, x->op);
            size = 72;
            break;
        case 87:    /* TSX order book, 72 bytes */
            put32(b, x->broker);
            putstr(b, x->order, 32);
            put8(b, x->side); buf_zero(b, 3);
            putd(b, x->price);
            put32(b, x->size);
            put8(b, ' '); put8(b, x->exch); put8(b, base_of(x->price)); buf_zero(b, 1);
            put32(b, x->time);
            put8(b, x->op);
            size = 72;
            break;
        case 92:    /* generic order book, 56 bytes */
            put32(b, x->broker); buf_zero(b, 4);
            int64_t order = atoll(x->order);    /* the 64-bit order number at 8 */
            buf_put(b, &order, 8);
            put8(b, x->side); buf_zero(b, 7);
            putd(b, x->price);
            put32(b, x->size);
            put8(b, ' '); put8(b, x->exch); put8(b, base_of(x->price)); buf_zero(b, 1);
            put32(b, x->time);
            put8(b, x->op);
            size = 56;
            break;
        }
        fill_to(b, s, size);
    }
}

/* The 56-byte header of the types 200-206. */
static void depth_header(buf_t *b, const char *symbol, int count, int source, int64_t ta) {
    putstr(b, symbol, 32);
    put32(b, count);
    put32(b, source);
    buf_put(b, &ta, 8);
    put32(b, 0);
    buf_zero(b, 4);
}

/* The records of the types 201-205 (MarketDepthRequest types 1-5); returns the record count. prev
 * as for old_layout. */
static int new_layout(buf_t *b, int type, const entry_t *e, int n, const entry_t *book, int nbook, const entry_t *prev, int nprev) {
    row_t rows[MAX_ENTRIES];
    int k = 0;
    if (type == 1 || type == 5) {   /* order book 112 bytes, participant extended 72 */
        for (int i = 0; i < n; i++) {
            const entry_t *x = &e[i];
            int s = b->len;
            if (type == 1) {
                putstr(b, x->order, 32);
                put32(b, x->side == 'B' ? 0 : 1); buf_zero(b, 4);
                putd(b, x->price);
                put8(b, base_of(x->price)); buf_zero(b, 3);
                put32(b, x->size);
                put32(b, x->time);
                put32(b, 0);
                put32(b, action_of(x->op));
                put32(b, x->broker);
                putstr(b, x->mm, 32);
                put8(b, x->exch);
                fill_to(b, s, 112);
            } else {
                int64_t at_price = 0;
                for (int j = 0; j < nbook; j++)
                    if (book[j].side == x->side && book[j].price == x->price) at_price += book[j].size;
                putstr(b, x->mm, 32);
                putd(b, x->price);
                put32(b, x->side == 'B' ? 0 : 1);
                put8(b, base_of(x->price)); buf_zero(b, 3);
                put32(b, x->size);
                put32(b, x->time);
                put32(b, 0);
                put32(b, action_of(x->op));
                buf_put(b, &at_price, 8);
            }
        }
        return n;
    }
    if (type == 3) {                /* book by market participant, 80 bytes */
        k = maker_rows(e, n, rows);
        for (int i = 0; i < k; i++) {
            putstr(b, rows[i].mm, 32);
            putd(b, rows[i].price);
            put32(b, rows[i].size); buf_zero(b, 4);
            putd(b, rows[i].ask_price);
            put32(b, rows[i].ask_size);
            put32(b, rows[i].time);
            put8(b, base_of(rows[i].price)); buf_zero(b, 3);
            put32(b, rows[i].flags);
            put32(b, action_of(rows[i].op));
            buf_zero(b, 4);
        }
        return k;
    }
    k = prev ? changed_rows(prev, nprev, book, nbook, type == 4, e->time, rows)   /* by price (2) and by level (4), 40 bytes */
             : price_rows(e, n, book, nbook, rows);
    for (int i = 0; i < k; i++) {
        row_t *r = &rows[i];
        if (type == 2) {
            putd(b, r->price);
            put32(b, r->side == 'B' ? 0 : 1);
            put8(b, base_of(r->price)); buf_zero(b, 3);
            put32(b, r->size);
            put32(b, r->time);
            put32(b, 0);
            put32(b, r->count);
            put8(b, r->exch); buf_zero(b, 3);
            put32(b, action_of(r->op));
        } else {
            put32(b, r->level);
            put32(b, r->side == 'B' ? 0 : 1);
            putd(b, r->price);
            put8(b, base_of(r->price)); buf_zero(b, 3);
            put32(b, r->size);
            put32(b, r->time);
            put32(b, 0);
            put32(b, action_of(r->op));
            put32(b, r->count);
        }
    }
    return k;
}

/* ------------------------------------------------------------------ subscriptions */

/* Pushes the book (the entries without "after") and then each later entry at its time, all under
 * the subscription's tag. kind: an old message type (55...93), or 200 + a request type (201-205). */
static void push_book(conn_t *c, int kind, const char *symbol, int source, int filter, int64_t ta, const char *tag) {
    entry_t *all = calloc(MAX_ENTRIES, sizeof *all), *book = calloc(MAX_ENTRIES, sizeof *book), *prev = calloc(MAX_ENTRIES, sizeof *prev);
    int n = load_book(symbol, source, filter, all), nbook = 0;
    for (int i = 1; i < n; i++)             /* the updates in time order, each applied to the book */
        for (int j = i; j > 0 && all[j - 1].after > all[j].after; j--) { entry_t t = all[j]; all[j] = all[j - 1]; all[j - 1] = t; }
    for (int i = 0; i < n; i++)
        if (!all[i].after) book[nbook++] = all[i];
    const char *currency = rec_get(symbol_rec(symbol), "currency");
    for (int i = -1; i < n; i++) {          /* -1: the book, then each later entry */
        if (i >= 0 && !all[i].after) continue;
        const entry_t *e = i < 0 ? book : &all[i];
        int count = i < 0 ? nbook : 1, nprev = 0;
        if (i >= 0) {
            nprev = nbook;
            memcpy(prev, book, (size_t)nbook * sizeof *book);
            nbook = apply_entry(book, nbook, e);
        }
        buf_t b = {0};
        if (kind > 200) {
            buf_t records = {0};
            int records_n = new_layout(&records, kind - 200, e, count, book, nbook, i < 0 ? NULL : prev, nprev);
            depth_header(&b, symbol, records_n, source, ta);
            buf_put(&b, records.p, records.len);
            buf_free(&records);
        } else {
            old_layout(&b, kind, e, count, book, nbook, i < 0 ? NULL : prev, nprev, currency ? currency : "");
        }
        conn_push(c, STUB_REPLY_MS + (i < 0 ? 0 : all[i].after), kind, 0, symbol, b.p, b.len, tag);
        buf_free(&b);
    }
    free(all);
    free(book);
    free(prev);
}

static conn_t *depth_conn(void *h, int *status) {
    conn_t *c = conn_get(h);
    *status = !c ? NOT_CONNECTED : conn_kind(c) != 16 ? NOT_SUPPORTED : 0;
    return *status ? NULL : c;
}

/* The old Add calls: a symbol without a book is refused at once; a symbol that the user is not
 * entitled to gets a message of the kind with status -11. */
static int old_add(void *h, const char *symbol, int type) {
    int status;
    conn_t *c = depth_conn(h, &status);
    if (!c) return status;
    if (!symbol || !*symbol) return INVALID_PARAM;
    if (!has_book(symbol)) return DEPTH_SYMBOL_NOT_FOUND;
    char tag[300];
    snprintf(tag, sizeof tag, "depth:%d:%s", type, symbol);
    conn_drop(c, tag);
    if (!entitled(symbol)) conn_push(c, STUB_REPLY_MS, type, NOT_ENTITLED, symbol, NULL, 0, tag);
    else push_book(c, type, symbol, 0, 0, 0, tag);
    return 0;
}

static int old_delete(void *h, const char *symbol, int type) {
    int status;
    conn_t *c = depth_conn(h, &status);
    if (!c) return status;
    if (!symbol || !*symbol) return INVALID_PARAM;
    char tag[300];
    snprintf(tag, sizeof tag, "depth:%d:%s", type, symbol);
    conn_drop(c, tag);
    return 0;
}

int DbcAddNL2Symbol(void *h, const char *s) { return old_add(h, s, 55); }
int DbcDeleteNL2Symbol(void *h, const char *s) { return old_delete(h, s, 55); }
int DbcAddECNSymbol(void *h, const char *s, int seq) { (void)seq; return old_add(h, s, 56); }
int DbcDeleteECNSymbol(void *h, const char *s, int seq) { (void)seq; return old_delete(h, s, 56); }
int DbcAddCBTDepthSymbol(void *h, const char *s) { return old_add(h, s, 59); }
int DbcDeleteCBTDepthSymbol(void *h, const char *s) { return old_delete(h, s, 59); }
int DbcAddCMEDepthSymbol(void *h, const char *s) { return old_add(h, s, 61); }
int DbcDeleteCMEDepthSymbol(void *h, const char *s) { return old_delete(h, s, 61); }
int DbcAddNYOBSymbol(void *h, const char *s) { return old_add(h, s, 62); }
int DbcDeleteNYOBSymbol(void *h, const char *s) { return old_delete(h, s, 62); }
int DbcAddLSEDepthSymbol(void *h, const char *s) { return old_add(h, s, 66); }
int DbcDeleteLSEDepthSymbol(void *h, const char *s) { return old_delete(h, s, 66); }
int DbcAddOTCSymbol(void *h, const char *s) { return old_add(h, s, 67); }
int DbcDeleteOTCSymbol(void *h, const char *s) { return old_delete(h, s, 67); }
int DbcAddEUN2Symbol(void *h, const char *s) { return old_add(h, s, 68); }
int DbcDeleteEUN2Symbol(void *h, const char *s) { return old_delete(h, s, 68); }
int DbcAddTSX2Symbol(void *h, const char *s, int seq) { (void)seq; return old_add(h, s, 87); }
int DbcDeleteTSX2Symbol(void *h, const char *s, int seq) { (void)seq; return old_delete(h, s, 87); }
int DbcAddOrderBookSymbol(void *h, const char *s, int exchange) { (void)exchange; return old_add(h, s, 92); }
int DbcDeleteOrderBookSymbol(void *h, const char *s, int exchange) { (void)exchange; return old_delete(h, s, 92); }
int DbcAddAggregateDepthSymbol(void *h, const char *s, int seq) { (void)seq; return old_add(h, s, 93); }
int DbcDeleteAggregateDepthSymbol(void *h, const char *s, int seq) { (void)seq; return old_delete(h, s, 93); }

/* Total view: the prime symbol with its depth (without depth there is nothing to send here). */
int DbcAddPrimeSymbolWithDepth(void *h, const char *s, int depth) {
    if (!depth) {
        int status;
        return depth_conn(h, &status) ? 0 : status;
    }
    return old_add(h, s, 64);
}
int DbcDeletePrimeSymbol(void *h, const char *s) { return old_delete(h, s, 64); }

/* A status message (type 200) for a request: 56-byte header and an optional text. */
static void push_status(conn_t *c, const char *symbol, int status, int source, int64_t ta, const char *text, const char *tag) {
    buf_t b = {0};
    depth_header(&b, symbol, 0, source, ta);
    if (text) buf_put(&b, text, (int)strlen(text) + 1);
    conn_push(c, STUB_REPLY_MS, 200, status, symbol, b.p, b.len, tag);
    buf_free(&b);
}

/* MarketDepthRequest: type 1-5 picks the record kind 201-205; type -1 (or useDefault) takes the
 * symbol's default type and source from its "depth" record; source >= 1 keeps that source's
 * entries; filter 1 board lots, 2 odd lots. The type is checked at once; what needs the book
 * (symbol, default type, source) comes back as a type-200 status message. */
int SubscribeDepthSymbol(void *h, const char *symbol, int64_t ta, int source, int type, int filter, int useDefault) {
    int status;
    conn_t *c = depth_conn(h, &status);
    if (!c) return status;
    if (!symbol || !*symbol || ta <= 0) return INVALID_PARAM;
    if (type != -1 && (type < 1 || type > 5)) return INVALID_DEPTHTYPE;
    char tag[300];
    snprintf(tag, sizeof tag, "request:%lld:%s", (long long)ta, symbol);
    conn_drop(c, tag);
    const rec_t *d = symbol_rec(symbol);
    int book_type = useDefault || type == -1 ? (int)rec_long(d, "type", -1) : type;
    int book_source = useDefault ? (int)rec_long(d, "source", source) : source;
    entry_t *probe = calloc(MAX_ENTRIES, sizeof *probe);
    int found = load_book(symbol, book_source, 0, probe);
    free(probe);
    if (!has_book(symbol))
        push_status(c, symbol, DEPTH_SYMBOL_NOT_FOUND, source, ta, "no book for the symbol", tag);
    else if (book_type < 1 || book_type > 5)
        push_status(c, symbol, CANNOT_RESOLVE_DEPTHTYPE, source, ta, "no default depth type for the symbol", tag);
    else if (!found)
        push_status(c, symbol, INVALID_SOURCE, source, ta, "no book of that source for the symbol", tag);
    else if (!entitled(symbol)) {
        buf_t b = {0};
        depth_header(&b, symbol, 0, source, ta);
        conn_push(c, STUB_REPLY_MS, 200 + book_type, NOT_ENTITLED, symbol, b.p, b.len, tag);
        buf_free(&b);
    } else
        push_book(c, 200 + book_type, symbol, book_source, filter, ta, tag);
    return 0;
}

int UnsubscribeDepthSymbol(void *h, const char *symbol, int64_t ta) {
    int status;
    conn_t *c = depth_conn(h, &status);
    if (!c) return status;
    if (!symbol || !*symbol) return INVALID_PARAM;
    char tag[300];
    snprintf(tag, sizeof tag, "request:%lld:%s", (long long)ta, symbol);
    conn_drop(c, tag);
    return 0;
}

/* ------------------------------------------------------------------ net order imbalances */

static int imbalance_side(const char *s) {
    if (!s) return 2;
    if (*s == 'b' || *s == 'B') return 0;
    if (*s == 'a' || *s == 'A' || *s == 's' || *s == 'S') return 1;
    if (!strcmp(s, "noclose")) return 3;
    return 2;
}

static void imbalance_record(buf_t *b, const rec_t *r) {
    int s = b->len;
    const char *noclear = rec_get(r, "noclear"), *var = rec_get(r, "pricevar");
    put32(b, imbalance_side(rec_get(r, "side"))); buf_zero(b, 4);
    putd(b, rec_double(r, "ref", 0));
    putd(b, rec_double(r, "far", 0));
    putd(b, rec_double(r, "near", 0));
    putd(b, rec_double(r, "ssr", 0));
    put8(b, base_of(rec_double(r, "ref", 0))); buf_zero(b, 3);
    put32(b, (int32_t)rec_long(r, "paired", 0));
    put32(b, (int32_t)rec_long(r, "imbalance", 0));
    put8(b, noclear && *noclear ? *noclear : ' ');
    put8(b, var && *var ? *var : ' '); buf_zero(b, 2);
    put32(b, (int32_t)(rec_get(r, "time") ? parse_time(rec_get(r, "time")) : time(NULL))); buf_zero(b, 4);
    putd(b, rec_double(r, "reserved", 0));
    put8(b, 0);
    fill_to(b, s, 80);
}

/* The imbalance records of a symbol (of the source, when both give one), each pushed at its
 * "after" time (the ones without it together first) as type 206, the header carrying the
 * request's source. */
int SubscribeNetOrderSymbols(void *h, const char *symbol, int source, int useDefault) {
    (void)useDefault;
    int status;
    conn_t *c = depth_conn(h, &status);
    if (!c) return status;
    if (!symbol || !*symbol) return INVALID_PARAM;
    char tag[300];
    snprintf(tag, sizeof tag, "netorder:%d:%s", source, symbol);
    conn_drop(c, tag);
    int afters[MAX_ENTRIES], nafter = 1, sent = 0;
    afters[0] = 0;
    for (const rec_t *r = data_next(NULL, "imbalance"); r; r = data_next(r, "imbalance")) {
        int after = (int)rec_long(r, "after", 0), dup = 0;
        for (int i = 0; i < nafter; i++) dup |= afters[i] == after;
        if (!dup && nafter < MAX_ENTRIES && !strcmp(r->key, symbol)) afters[nafter++] = after;
    }
    if (!entitled(symbol) && data_find("imbalance", symbol)) {
        buf_t b = {0};
        depth_header(&b, symbol, 0, source, 0);
        conn_push(c, STUB_REPLY_MS, 206, NOT_ENTITLED, symbol, b.p, b.len, tag);
        buf_free(&b);
        return 0;
    }
    for (int i = 0; i < nafter; i++) {
        buf_t records = {0}, b = {0};
        int n = 0;
        for (const rec_t *r = data_next(NULL, "imbalance"); r; r = data_next(r, "imbalance")) {
            long long rs = rec_long(r, "source", -1);
            if (strcmp(r->key, symbol) || rec_long(r, "after", 0) != afters[i]) continue;
            if (source >= 1 && rs >= 1 && rs != source) continue;
            imbalance_record(&records, r);
            n++;
        }
        if (!n) continue;
        depth_header(&b, symbol, n, source, 0);
        buf_put(&b, records.p, records.len);
        conn_push(c, STUB_REPLY_MS + afters[i], 206, 0, symbol, b.p, b.len, tag);
        buf_free(&records);
        buf_free(&b);
        sent++;
    }
    if (!sent) push_status(c, symbol, DEPTH_SYMBOL_NOT_FOUND, source, 0, "no net order imbalance for the symbol", tag);
    return 0;
}

int UnsubscribeNetOrderSymbols(void *h, const char *symbol, int source) {
    int status;
    conn_t *c = depth_conn(h, &status);
    if (!c) return status;
    if (!symbol || !*symbol) return INVALID_PARAM;
    char tag[300];
    snprintf(tag, sizeof tag, "netorder:%d:%s", source, symbol);
    conn_drop(c, tag);
    return 0;
}

/* ------------------------------------------------------------------ depth info */

/* The depth information of a symbol or a mode code: the text of its "depthinfo" record, and for a
 * symbol with a book what the book holds. Neither: status -203. */
int GetDepthInfo(void *h, const char *symbol) {
    int status;
    conn_t *c = depth_conn(h, &status);
    if (!c) return status;
    if (!symbol || !*symbol) return INVALID_PARAM;
    const rec_t *info = data_find("depthinfo", symbol);
    if (!info && !has_book(symbol)) {
        push_status(c, symbol, DEPTH_SYMBOL_NOT_FOUND, 0, 0, NULL, NULL);
        return 0;
    }
    if (!entitled(symbol)) {
        push_status(c, symbol, NOT_ENTITLED, 0, 0, NULL, NULL);
        return 0;
    }
    char text[1024] = "";
    if (info && rec_get(info, "text")) snprintf(text, sizeof text, "%s", rec_get(info, "text"));
    if (has_book(symbol)) {
        entry_t *e = calloc(MAX_ENTRIES, sizeof *e);
        int n = load_book(symbol, 0, 0, e), bids = 0, asks = 0;
        char sources[200] = "";
        for (int i = 0; i < n; i++) {
            if (e[i].after) continue;
            if (e[i].side == 'B') bids++; else asks++;
            int seen = 0;
            for (int j = 0; j < i; j++) seen |= !e[j].after && e[j].source == e[i].source;
            if (!seen && strlen(sources) < sizeof sources - 16)
                snprintf(sources + strlen(sources), sizeof sources - strlen(sources), "%s%d", *sources ? "," : "", e[i].source);
        }
        const rec_t *d = symbol_rec(symbol);
        snprintf(text + strlen(text), sizeof text - strlen(text), "%sbook: %d bids, %d asks; sources %s; default type %lld",
                 *text ? "; " : "", bids, asks, sources, rec_long(d, "type", -1));
        free(e);
    }
    push_status(c, symbol, 0, 0, 0, text, NULL);
    return 0;
}
