/*
 * STAND-IN for the quote calls of the vendor's native client library and for the quote server
 * behind them (see dbcstub.h): DbcAddDMSymbol (streaming subscriptions, snapshots, option
 * chains, stock option roots, future option months), DbcDeleteDMSymbol and DbcRequestKey (key
 * lookups). Every answer is built from the market-data file (records quote, update, keys; see
 * the "quotes" section of market-data.txt) and queued as the messages the Java quote manager
 * reads: 28 (LRT records) and 78 (extended status, 336 bytes).
 */
#include "dbcstub.h"

#include <ctype.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

enum { REQ_REQUEST = 0, REQ_ADVISE = 1, REQ_PULSE = 2, REQ_SNAPSHOT = 3 };
enum { ST_INVALID_SYMBOL = 2, ST_NO_DATA = 3, ST_END_OF_LIST = 4 };
#define MSG_LRT 28
#define MSG_STATUS 78
#define UPDATE_GAP_MS 100
#define MAX_ITEMS 1024

/* ------------------------------------------------------------------ messages */

static uint32_t sequence;

/* A 78 message: szText1[56] symbol, szText2[256], iStatusType, dwBitmap, dwArgs[4]. */
static void push_status(conn_t *c, const char *symbol, int status, int32_t arg0, int32_t arg1, const char *tag) {
    unsigned char d[336];
    memset(d, 0, sizeof d);
    strncpy((char *)d, symbol, 55);
    int32_t st = status;
    memcpy(d + 312, &st, 4);
    memcpy(d + 320, &arg0, 4);
    memcpy(d + 324, &arg1, 4);
    conn_push(c, STUB_REPLY_MS, MSG_STATUS, 0, symbol, d, sizeof d, tag);
}

static void push_lrt(conn_t *c, int delay_ms, const char *key, buf_t *b, const char *tag) {
    lrt_end(b);
    conn_push(c, delay_ms, MSG_LRT, 0, key, b->p, b->len, tag);
    buf_free(b);
}

/* The fields of a quote or update record as LRT fields: prices as CidFieldData (19-25, with the
 * quote's exchange when the update names none), volume
 * (29), exchange (35), company (58), underlying (119), expiry (122), strike (123). */
static void put_fields(buf_t *b, const rec_t *r, const rec_t *quote) {
    static const struct { const char *name, *size; int type; } prices[] = {
        { "last", "lastsize", 19 }, { "bid", "bidsize", 20 }, { "ask", "asksize", 21 },
        { "high", NULL, 22 }, { "low", NULL, 23 }, { "open", NULL, 24 }, { "prev", NULL, 25 } };
    int32_t when = (int32_t)parse_time(rec_get(r, "time"));
    const char *exch = rec_get(r, "exchange") ? rec_get(r, "exchange") : rec_get(quote, "exchange");
    for (unsigned i = 0; i < sizeof prices / sizeof prices[0]; i++)
        if (rec_get(r, prices[i].name))
            lrt_cid(b, prices[i].type, rec_double(r, prices[i].name, 0),
                    prices[i].size ? rec_double(r, prices[i].size, 0) : 0, when,
                    __atomic_add_fetch(&sequence, 1, __ATOMIC_RELAXED), exch);
    if (rec_get(r, "volume")) lrt_i32(b, 29, (int32_t)rec_long(r, "volume", 0));
    if (rec_get(r, "exchange")) lrt_str(b, 35, rec_get(r, "exchange"));
    if (rec_get(r, "company")) lrt_str(b, 58, rec_get(r, "company"));
    if (rec_get(r, "underlying")) lrt_str(b, 119, rec_get(r, "underlying"));
    if (rec_get(r, "expiry")) lrt_str(b, 122, rec_get(r, "expiry"));
    if (rec_get(r, "strike")) lrt_double(b, 123, rec_double(r, "strike", 0));
}

static unsigned char category(const rec_t *q) {
    const char *cat = rec_get(q, "category");
    return cat && *cat ? (unsigned char)*cat : 'B';
}

/* A data LRT with a quote record's fields; ta < 0: a streaming update (no turnaround field). */
static void push_quote(conn_t *c, int delay_ms, const rec_t *q, const rec_t *fields, long long ta, const char *tag) {
    buf_t b = {0};
    lrt_byte(&b, 1, category(q));
    lrt_str(&b, 13, q->key);
    if (ta >= 0) lrt_i32(&b, 141, (int32_t)ta);
    put_fields(&b, fields, q);
    push_lrt(c, delay_ms, q->key, &b, tag);
}

/* ------------------------------------------------------------------ chains and filters */

/* Month and year of a yyyyMMdd date as "MMMyyyy" in capitals ("DEC2026"); "" when it is none. */
static void month_year(const char *date, char out[16]) {
    static const char *months[] = { "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC" };
    int m = date && strlen(date) >= 6 ? (date[4] - '0') * 10 + (date[5] - '0') : 0;
    if (m < 1 || m > 12) { out[0] = 0; return; }
    snprintf(out, 16, "%s%.4s", months[m - 1], date);
}

/* The quote records of a chain ("MSFT *O", "ES *FO", "ES *F", "MSFT=*"), in file order. */
static int chain_members(const char *chain, const rec_t **out, int max) {
    int n = 0;
    for (const rec_t *q = data_next(NULL, "quote"); q && n < max; q = data_next(q, "quote")) {
        const char *ch = rec_get(q, "chain");
        if (ch && !strcmp(ch, chain)) out[n++] = q;
    }
    return n;
}

static int cmp_double(const void *a, const void *b) {
    double x = *(const double *)a, y = *(const double *)b;
    return x < y ? -1 : x > y;
}

/* How many strikes a member lies away from the strike nearest to the underlying's last price. */
static int strike_distance(const rec_t *member, const rec_t **all, int n) {
    double strikes[MAX_ITEMS];
    int k = 0;
    for (int i = 0; i < n; i++) {
        double s = rec_double(all[i], "strike", 0);
        int seen = 0;
        for (int j = 0; j < k; j++) seen |= strikes[j] == s;
        if (!seen) strikes[k++] = s;
    }
    qsort(strikes, k, sizeof(double), cmp_double);
    const rec_t *und = data_find("quote", rec_get(member, "underlying") ? rec_get(member, "underlying") : "");
    double last = rec_double(und, "last", 0), best = -1;
    int atm = 0, mine = 0;
    for (int i = 0; i < k; i++) {
        double d = strikes[i] > last ? strikes[i] - last : last - strikes[i];
        if (best < 0 || d < best) { best = d; atm = i; }
        if (strikes[i] == rec_double(member, "strike", 0)) mine = i;
    }
    return mine > atm ? mine - atm : atm - mine;
}

/* value OP limit for the signs the filters write: ">", ">:", "<", "<:". */
static int compare(double value, const char *op) {
    int or_equal = op[1] == ':';
    double limit = atof(op + 1 + or_equal);
    if (op[0] == '>') return or_equal ? value >= limit : value > limit;
    if (op[0] == '<') return or_equal ? value <= limit : value < limit;
    return 1;
}

/* Whether a record passes every filter token of the request: SIDE:C|P, VOL<op>n, STRIKE<op>n,
 * STRANGE<op>n (strikes away from the money), MMMyyyy (expiry month), UNDER:MMMyyyy (expiry
 * month of the underlying contract). A token the server doesn't know filters nothing. */
static int passes(const rec_t *q, char *const *filters, int nfilters, const rec_t **all, int n) {
    char my[16];
    for (int i = 0; i < nfilters; i++) {
        const char *f = filters[i];
        if (!strncmp(f, "SIDE:", 5)) {
            const char *side = rec_get(q, "side");
            if (!side || toupper((unsigned char)*side) != toupper((unsigned char)f[5])) return 0;
        } else if (!strncmp(f, "VOL", 3) && (f[3] == '<' || f[3] == '>')) {
            if (!compare((double)rec_long(q, "volume", 0), f + 3)) return 0;
        } else if (!strncmp(f, "STRIKE", 6) && (f[6] == '<' || f[6] == '>')) {
            if (!rec_get(q, "strike") || !compare(rec_double(q, "strike", 0), f + 6)) return 0;
        } else if (!strncmp(f, "STRANGE", 7) && (f[7] == '<' || f[7] == '>')) {
            if (!rec_get(q, "strike") || !compare(strike_distance(q, all, n), f + 7)) return 0;
        } else if (!strncmp(f, "UNDER:", 6)) {
            const rec_t *und = data_find("quote", rec_get(q, "underlying") ? rec_get(q, "underlying") : "");
            month_year(rec_get(und, "expiry"), my);
            if (strcasecmp(my, f + 6)) return 0;
        } else if (strlen(f) == 7 && isalpha((unsigned char)f[0]) && isdigit((unsigned char)f[3])) {
            month_year(rec_get(q, "expiry"), my);
            if (strcasecmp(my, f)) return 0;
        }
    }
    return 1;
}

/* One bundle item: "345|SYMBOL|119|UNDERLYING|122|yyyyMMdd|123|strike". */
static char *bundle_item(const rec_t *q) {
    char item[512];
    int len = snprintf(item, sizeof item, "345|%s", q->key);
    if (rec_get(q, "underlying")) len += snprintf(item + len, sizeof item - len, "|119|%s", rec_get(q, "underlying"));
    if (rec_get(q, "expiry")) len += snprintf(item + len, sizeof item - len, "|122|%s", rec_get(q, "expiry"));
    if (rec_get(q, "strike")) snprintf(item + len, sizeof item - len, "|123|%s", rec_get(q, "strike"));
    return strdup(item);
}

/* ------------------------------------------------------------------ requests */

typedef struct {
    char symbol[256];
    char *filters[32];
    int nfilters;
    long long ta;      /* R<ta> */
    int bundle;        /* B<n>: at most n items a message, 0 = no bundle */
    int by_key;        /* KBZ: the symbol is an IDCO22 key, or an OSI21 key with "U" appended */
    char text[1024];   /* holds the pieces */
} request_t;

/* "SYMBOL (f1 f2) [F\|B200|KAZ|R5]": the symbol, the filters in parentheses and the options. */
static void parse_request(const char *in, request_t *r) {
    memset(r, 0, sizeof *r);
    strncpy(r->text, in, sizeof r->text - 1);
    char *opts = strrchr(r->text, '[');
    if (opts && strchr(opts, ']')) {
        *opts++ = 0;
        *strchr(opts, ']') = 0;
        char *parts[16];
        int n = split(opts, '|', parts, 16);
        for (int i = 0; i < n; i++) {
            if (parts[i][0] == 'R') r->ta = atoll(parts[i] + 1);
            else if (parts[i][0] == 'B') r->bundle = atoi(parts[i] + 1);
            else if (!strcmp(parts[i], "KBZ")) r->by_key = 1;
        }
    }
    char *end = r->text + strlen(r->text);
    while (end > r->text && end[-1] == ' ') *--end = 0;
    if (end > r->text && end[-1] == ')' && strrchr(r->text, '(')) {
        char *open = strrchr(r->text, '(');
        end[-1] = 0;
        *open++ = 0;
        char *s = open;
        while (*s && r->nfilters < 32) {
            while (*s == ' ') s++;
            if (!*s) break;
            r->filters[r->nfilters++] = s;
            while (*s && *s != ' ') s++;
            if (*s) *s++ = 0;
        }
        end = open - 1;
        while (end > r->text && end[-1] == ' ') *--end = 0;
    }
    strncpy(r->symbol, r->text, sizeof r->symbol - 1);
}

/* The quote record a symbol stands for; with KBZ, the symbol whose keys record holds that
 * IDCO22 key (or OSI21 key followed by "U"). */
static const rec_t *find_quote(const request_t *r) {
    if (!r->by_key) return data_find("quote", r->symbol);
    size_t n = strlen(r->symbol);
    for (const rec_t *k = data_next(NULL, "keys"); k; k = data_next(k, "keys")) {
        const char *idco = rec_get(k, "idco22"), *osi = rec_get(k, "osi21");
        if ((idco && !strcmp(idco, r->symbol))
            || (osi && n == strlen(osi) + 1 && r->symbol[n - 1] == 'U' && !strncmp(osi, r->symbol, n - 1)))
            return data_find("quote", k->key);
    }
    return NULL;
}

/* A snapshot of a chain: each member as a quote, or bundles of member items, then END_OF_LIST. */
static void snapshot_chain(conn_t *c, const request_t *r) {
    const char *chain = r->symbol + 5;
    const rec_t *all[MAX_ITEMS];
    int n = chain_members(chain, all, MAX_ITEMS), kept = 0;
    char base[256];
    strncpy(base, chain, sizeof base - 1);
    base[strcspn(base, " =")] = 0;
    if (!n && !data_find("quote", base)) {
        push_status(c, r->symbol, ST_INVALID_SYMBOL, 0, (int32_t)r->ta, NULL);
        return;
    }
    const char *items[MAX_ITEMS];
    for (int i = 0; i < n; i++) {
        if (!passes(all[i], r->filters, r->nfilters, all, n)) continue;
        if (!r->bundle) push_quote(c, STUB_REPLY_MS, all[i], all[i], r->ta, NULL);
        else items[kept] = bundle_item(all[i]);
        kept++;
    }
    for (int i = 0; r->bundle && i < kept; i += r->bundle) {
        buf_t b = {0};
        lrt_byte(&b, 1, 'Z');
        lrt_i32(&b, 141, (int32_t)r->ta);
        lrt_strarray(&b, 495, items + i, kept - i < r->bundle ? kept - i : r->bundle);
        push_lrt(c, STUB_REPLY_MS, r->symbol, &b, NULL);
    }
    for (int i = 0; r->bundle && i < kept; i++) free((char *)items[i]);
    push_status(c, r->symbol, ST_END_OF_LIST, (int32_t)r->ta, 0, NULL);
}

/* ROSCOMMAND_OPT(SYM *O): the stock option roots of SYM (the roots of its chain's members);
 * ROSCOMMAND_OPT(BASE *FO<ext>): the months of that future options chain. */
static void ros_command(conn_t *c, const char *cmd) {
    char chain[256];
    snprintf(chain, sizeof chain, "%s", cmd + strlen("ROSCOMMAND_OPT("));
    if (*chain) chain[strlen(chain) - 1] = 0;
    const rec_t *all[MAX_ITEMS];
    int n = chain_members(chain, all, MAX_ITEMS), k = 0;
    const char *items[MAX_ITEMS];
    char text[MAX_ITEMS][64];
    int roots = strlen(chain) > 3 && !strcmp(chain + strlen(chain) - 3, " *O");
    for (int i = 0; i < n; i++) {
        char value[64];
        if (roots) snprintf(value, sizeof value, "#493|%s", rec_get(all[i], "root") ? rec_get(all[i], "root") : "");
        else month_year(rec_get(all[i], "expiry"), value);
        if (!value[0] || (roots && !rec_get(all[i], "root"))) continue;
        int seen = 0;
        for (int j = 0; j < k; j++) seen |= !strcmp(text[j], value);
        if (!seen) { strcpy(text[k], value); items[k] = text[k]; k++; }
    }
    buf_t b = {0};
    lrt_byte(&b, 1, 'Z');
    lrt_str(&b, 13, roots ? cmd : chain);
    lrt_strarray(&b, roots ? 494 : 117, items, k);
    push_lrt(c, STUB_REPLY_MS, roots ? cmd : chain, &b, NULL);
}

static void snapshot(conn_t *c, const char *text) {
    if (!strncmp(text, "ROSCOMMAND_OPT(", 15)) { ros_command(c, text); return; }
    request_t r;
    parse_request(text, &r);
    if (!strncmp(r.symbol, "LIST_", 5)) { snapshot_chain(c, &r); return; }
    const rec_t *q = find_quote(&r);
    if (!q) push_status(c, r.symbol, ST_INVALID_SYMBOL, 0, (int32_t)r.ta, NULL);
    else if (!passes(q, r.filters, r.nfilters, &q, 1)) push_status(c, r.symbol, ST_NO_DATA, 0, (int32_t)r.ta, NULL);
    else push_quote(c, STUB_REPLY_MS, q, q, r.ta, NULL);
}

/* A streaming subscription: the current quote, then each update record of the symbol, one by
 * one; tagged so that DbcDeleteDMSymbol takes back what was not delivered yet. */
static void advise(conn_t *c, const char *symbol) {
    char tag[300];
    snprintf(tag, sizeof tag, "quote:%s", symbol);
    const rec_t *q = data_find("quote", symbol);
    if (!q) { push_status(c, symbol, ST_INVALID_SYMBOL, 0, 0, tag); return; }
    push_quote(c, STUB_REPLY_MS, q, q, -1, tag);
    int delay = STUB_REPLY_MS;
    for (const rec_t *u = data_next(NULL, "update"); u; u = data_next(u, "update"))
        if (!strcmp(u->key, symbol)) push_quote(c, delay += UPDATE_GAP_MS, q, u, -1, tag);
}

int DbcAddDMSymbol(void *handle, const char *symbol, int reqType) {
    conn_t *c = conn_get(handle);
    if (!c) return -105;
    if (!symbol || !*symbol) return -111;
    if (reqType == REQ_ADVISE || reqType == REQ_PULSE) advise(c, symbol);
    else if (reqType == REQ_SNAPSHOT) snapshot(c, symbol);
    /* eREQUEST: the settings the manager sends on connect ("101,59,ROSCOMMAND_DEFAULT,...") are taken as they are. */
    return 0;
}

int DbcDeleteDMSymbol(void *handle, const char *symbol) {
    conn_t *c = conn_get(handle);
    if (!c) return -105;
    if (!symbol) return -111;
    char tag[300];
    snprintf(tag, sizeof tag, "quote:%s", symbol);
    conn_drop(c, tag);
    return 0;
}

/* ------------------------------------------------------------------ key lookups */

/* The conversions of DbcRequestKey (ordinals of the Java ECONVTYPE): the keys record field that is
 * matched or returned, and the LRT fields of the key and of the array of answers. */
static const struct { int conv; const char *field; int to_symbol, key_type, array_type; } conversions[] = {
    { 1, "cusip", 0, 486, 487 },   /* ES_SYM_TO_CUSIP */
    { 7, "cusip", 1, 132, 458 },   /* CUSIP_TO_ES_SYMBOL */
    { 8, "sedol", 1, 209, 458 },   /* SEDOL_TO_ES_SYMBOL */
    { 10, "isin", 1, 212, 458 },   /* ISIN_TO_ES_SYMBOL */
    { 12, "wkn", 1, 214, 458 },    /* WKN_TO_ES_SYMBOL */
    { 19, "mic", 0, 1061, 1062 },  /* ES_SYM_TO_MIC */
};

int DbcRequestKey(void *handle, const char *key, int conv, const char *targetKey) {
    (void)targetKey;
    conn_t *c = conn_get(handle);
    if (!c) return -105;
    if (!key || !*key) return -111;
    int i = 0, n = 0;
    while (i < (int)(sizeof conversions / sizeof conversions[0]) && conversions[i].conv != conv) i++;
    if (i == (int)(sizeof conversions / sizeof conversions[0])) return -111;
    const char *items[MAX_ITEMS];
    for (const rec_t *k = data_next(NULL, "keys"); k && n < MAX_ITEMS; k = data_next(k, "keys")) {
        const char *v = rec_get(k, conversions[i].field);
        if (!v) continue;
        if (conversions[i].to_symbol && !strcmp(v, key)) items[n++] = k->key;
        else if (!conversions[i].to_symbol && !strcmp(k->key, key)) items[n++] = v;
    }
    buf_t b = {0};
    lrt_byte(&b, 1, 'Z');
    lrt_str(&b, conversions[i].key_type, key);
    lrt_strarray(&b, conversions[i].array_type, items, n);
    push_lrt(c, STUB_REPLY_MS, key, &b, NULL);
    return 0;
}
