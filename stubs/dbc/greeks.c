/*
 * STAND-IN for the option analytics of the vendor's native client library (see dbcstub.h):
 * DbcAnalyzeOptBlackScholes, DbcAnalyzeOptBinomial, DbcAnalyzeOptVolatilityInt and
 * DbcAnalyzeOptVolatility, as utils/GreeksUtil calls them. Each computes its result from the
 * structure it is given (nothing comes from the market-data file), writes it to *result and
 * returns 0, or returns a negative status when the inputs can't be computed.
 *
 * Units, as the Java structures document them: prices in currency; interest rates, the carry
 * (a continuous dividend yield) and volatilities as decimal fractions per year (0.05 = 5 %);
 * days to maturity in calendar days of a 365-day year. The Greeks are the textbook ones,
 * unscaled: theta per year, vega per 1.00 of volatility, rho per 1.00 of interest.
 * Put/call indicator 'c'/'C' or 'p'/'P'; option style 'A' or 'E'.
 * Flags (GreeksUtil.BID_ASK_FLAGS): bit 1 the bids are usable, bit 2 the asks are usable; the
 * price taken is the one usable quote or the middle of both; with neither, the stock's last
 * price and the middle of the option's bid and ask.
 */
#include "dbcstub.h"

#include <math.h>
#include <stdlib.h>

#define ST_BAD_INPUT -1
#define ST_UNSUPPORTED -2
#define ST_NO_SOLUTION -3

#define MAX_DIVIDENDS 12
#define MAX_VOL_OPTIONS 6
#define MAX_STEPS 10000

enum { THEORETICAL_VALUE = 1, IMPLIED_VOLATILITY, DELTA, GAMMA, THETA, VEGA, RHO, INTRINSIC_VALUE, PREMIUM, EDGE };

/* The layouts JNA writes (natural alignment unless packed): DbcOptAnalyticsDataStructure, 88 bytes. */
typedef struct {
    double stock_bid, stock_ask, stock_last, option_bid, option_ask;
    double risk_interest, carry, strike, volatility;
    int32_t days;
    unsigned char put_call;
    int32_t flags;
} opt_analytics_t;

/* DividendDataStructure, 24 bytes; DbcOptBinomialDataStructure with its 12 dividends, 344 bytes. */
typedef struct { int32_t days; double dividend, interest; } dividend_t;
typedef struct {
    double stock_bid, stock_ask, risk_free, strike, volatility;
    int32_t days, steps;
    unsigned char put_call, style;
    int32_t num_dividends;
    dividend_t div[MAX_DIVIDENDS];
} opt_binomial_t;

/* VolOptDataStructure, packed, 25 bytes; DbcVolatilityDataStructure with its 6 options, 184 bytes. */
typedef struct __attribute__((packed)) { unsigned char put_call; double option_bid, option_ask, strike; } vol_opt_t;
typedef struct {
    double stock_bid, stock_ask, risk_interest;
    int32_t days;
    vol_opt_t opt[MAX_VOL_OPTIONS];
} volatility_t;

_Static_assert(sizeof(opt_analytics_t) == 88, "DbcOptAnalyticsDataStructure");
_Static_assert(sizeof(opt_binomial_t) == 344, "DbcOptBinomialDataStructure");
_Static_assert(sizeof(volatility_t) == 184, "DbcVolatilityDataStructure");

/* ------------------------------------------------------------------ Black-Scholes (Merton) */

typedef struct { double s, k, t, r, q, v; int cp; } bs_t;   /* cp: +1 call, -1 put */

static int side_of(unsigned char c) {
    return c == 'c' || c == 'C' ? 1 : c == 'p' || c == 'P' ? -1 : 0;
}

static double ncdf(double x) { return 0.5 * erfc(-x / M_SQRT2); }
static double npdf(double x) { return exp(-0.5 * x * x) / sqrt(2 * M_PI); }

/* The value (THEORETICAL_VALUE) or one Greek of a European option with a continuous yield q. */
static double bs(const bs_t *o, int type) {
    double sq = o->v * sqrt(o->t), dq = exp(-o->q * o->t), dr = exp(-o->r * o->t);
    double d1 = (log(o->s / o->k) + (o->r - o->q + o->v * o->v / 2) * o->t) / sq, d2 = d1 - sq;
    double c = o->cp, nd1 = ncdf(c * d1), nd2 = ncdf(c * d2);
    switch (type) {
    case DELTA: return c * dq * nd1;
    case GAMMA: return dq * npdf(d1) / (o->s * sq);
    case VEGA: return o->s * dq * npdf(d1) * sqrt(o->t);
    case THETA: return -o->s * dq * npdf(d1) * o->v / (2 * sqrt(o->t))
                       - c * o->r * o->k * dr * nd2 + c * o->q * o->s * dq * nd1;
    case RHO: return c * o->k * o->t * dr * nd2;
    default: return c * (o->s * dq * nd1 - o->k * dr * nd2);
    }
}

/* The volatility at which the option is worth price (bisection: the value rises with it). */
static int implied_vol(bs_t o, double price, double *vol) {
    double fwd = o.s * exp(-o.q * o.t) - o.k * exp(-o.r * o.t);
    double low = fmax(o.cp * fwd, 0), high = o.cp > 0 ? o.s * exp(-o.q * o.t) : o.k * exp(-o.r * o.t);
    if (!(price > low && price < high)) return ST_NO_SOLUTION;
    double a = 0, b = 1;
    for (o.v = b; bs(&o, THEORETICAL_VALUE) < price; o.v = b)
        if ((b *= 2) > 1000) return ST_NO_SOLUTION;
    for (int i = 0; i < 200 && b - a > 1e-15; i++) {
        o.v = (a + b) / 2;
        if (bs(&o, THEORETICAL_VALUE) < price) a = o.v; else b = o.v;
    }
    *vol = (a + b) / 2;
    return 0;
}

/* The usable quote, the middle of both, or otherwise (see the flags above). */
static double pick(double bid, double ask, int flags, double otherwise) {
    int b = flags & 1, a = flags & 2;
    return b && a ? (bid + ask) / 2 : b ? bid : a ? ask : otherwise;
}

/* The middle of bid and ask, or the one that is there. */
static double middle(double bid, double ask) {
    return bid > 0 && ask > 0 ? (bid + ask) / 2 : fmax(bid, ask);
}

static int finite_all(const double *v, int n) {
    for (int i = 0; i < n; i++) if (!isfinite(v[i])) return 0;
    return 1;
}

/* The stock price, strike, time, rates and side of an analytics structure; 0 when usable. */
static int analytics_inputs(const opt_analytics_t *d, bs_t *o) {
    if (!d || !finite_all(&d->stock_bid, 9)) return ST_BAD_INPUT;
    o->s = pick(d->stock_bid, d->stock_ask, d->flags, d->stock_last);
    o->k = d->strike; o->t = d->days / 365.0; o->r = d->risk_interest; o->q = d->carry; o->v = d->volatility;
    o->cp = side_of(d->put_call);
    return o->cp && o->s > 0 && o->k > 0 && d->days > 0 ? 0 : ST_BAD_INPUT;
}

static int done(double value, double *result) {
    if (!isfinite(value)) return ST_BAD_INPUT;
    *result = value;
    return 0;
}

int DbcAnalyzeOptBlackScholes(int type, const opt_analytics_t *d, double *result) {
    bs_t o;
    int st = analytics_inputs(d, &o);
    if (st || !result) return ST_BAD_INPUT;
    double price = pick(d->option_bid, d->option_ask, d->flags, (d->option_bid + d->option_ask) / 2);
    double intrinsic = fmax(o.cp * (o.s - o.k), 0), vol;
    switch (type) {
    case INTRINSIC_VALUE: return done(intrinsic, result);
    case PREMIUM: return price > 0 ? done(price - intrinsic, result) : ST_BAD_INPUT;
    case IMPLIED_VOLATILITY:
        if ((st = implied_vol(o, price, &vol))) return st;
        return done(vol, result);
    case THEORETICAL_VALUE: case DELTA: case GAMMA: case THETA: case VEGA: case RHO: case EDGE:
        if (!(o.v > 0)) return ST_BAD_INPUT;
        if (type != EDGE) return done(bs(&o, type), result);
        return price > 0 ? done(bs(&o, THEORETICAL_VALUE) - price, result) : ST_BAD_INPUT;
    default: return ST_UNSUPPORTED;
    }
}

/* ------------------------------------------------------------------ binomial tree */

typedef struct {
    double s, k, t, r, v;
    int steps, cp, american, ndiv;
    double div_time[MAX_DIVIDENDS], div_amount[MAX_DIVIDENDS], div_rate[MAX_DIVIDENDS];
} tree_t;

/* Present value at time t of the dividends still to be paid after t (until expiry). */
static double dividends_after(const tree_t *o, double t) {
    double pv = 0;
    for (int i = 0; i < o->ndiv; i++)
        if (o->div_time[i] > t && o->div_time[i] <= o->t) pv += o->div_amount[i] * exp(-o->div_rate[i] * (o->div_time[i] - t));
    return pv;
}

/*
 * Cox-Ross-Rubinstein tree on the stock less the present value of its dividends (the escrowed
 * dividend model): a node's stock price is the tree's price plus the dividends still to come,
 * and an American option may be exercised at it. out: value, delta, gamma, theta from the first
 * two steps (gamma and theta NAN with one step).
 */
static int tree(const tree_t *o, double out[4]) {
    int n = o->steps;
    double dt = o->t / n, u = exp(o->v * sqrt(dt)), p = (exp(o->r * dt) - 1 / u) / (u - 1 / u);
    double disc = exp(-o->r * dt), base = o->s - dividends_after(o, 0);
    if (!(base > 0) || !(p > 0 && p < 1)) return ST_BAD_INPUT;
    double *f = malloc((n + 1) * sizeof(double)), f1[2] = { 0, 0 }, f2[3] = { 0, 0, 0 };
    if (!f) return ST_BAD_INPUT;
    for (int j = 0; j <= n; j++) f[j] = fmax(o->cp * (base * pow(u, 2 * j - n) - o->k), 0);
    for (int i = n; i > 0; i--) {   /* f holds step i: step i - 1 from it */
        if (i == 2) for (int j = 0; j < 3; j++) f2[j] = f[j];
        if (i == 1) for (int j = 0; j < 2; j++) f1[j] = f[j];
        double pv = dividends_after(o, (i - 1) * dt), stock = base * pow(u, 1 - i), up2 = u * u;
        for (int j = 0; j < i; j++, stock *= up2) {
            f[j] = disc * (p * f[j + 1] + (1 - p) * f[j]);
            if (o->american) f[j] = fmax(f[j], o->cp * (stock + pv - o->k));
        }
    }
    out[0] = f[0];
    free(f);
    double pv2 = dividends_after(o, 2 * dt);
    out[1] = (f1[1] - f1[0]) / (base * (u - 1 / u));
    out[2] = out[3] = NAN;
    if (n >= 2) {
        double suu = base * u * u + pv2, sud = base + pv2, sdd = base / (u * u) + pv2;
        out[2] = ((f2[2] - f2[1]) / (suu - sud) - (f2[1] - f2[0]) / (sud - sdd)) / ((suu - sdd) / 2);
        out[3] = (f2[1] - out[0]) / (2 * dt);
    }
    return 0;
}

/* The value of the tree with its volatility moved by dv and its interest by dr. */
static double tree_moved(tree_t o, double dv, double dr, int *st) {
    double out[4];
    o.v += dv;
    o.r += dr;
    int s = tree(&o, out);
    if (s) *st = s;
    return out[0];
}

int DbcAnalyzeOptBinomial(int type, const opt_binomial_t *d, double *result) {
    if (!d || !result || !finite_all(&d->stock_bid, 5)) return ST_BAD_INPUT;
    tree_t o = { middle(d->stock_bid, d->stock_ask), d->strike, d->days / 365.0, d->risk_free, d->volatility,
                 d->steps, side_of(d->put_call), d->style == 'A' || d->style == 'a', 0 };
    int european = d->style == 'E' || d->style == 'e';
    if (!o.cp || !(o.american || european) || !(o.s > 0 && o.k > 0 && o.v > 0) || d->days <= 0
            || d->steps < 1 || d->steps > MAX_STEPS || d->num_dividends < 0 || d->num_dividends > MAX_DIVIDENDS)
        return ST_BAD_INPUT;
    for (int i = 0; i < d->num_dividends; i++) {
        const dividend_t *v = &d->div[i];
        if (v->days < 0 || !(v->dividend >= 0) || !isfinite(v->dividend) || !isfinite(v->interest)) return ST_BAD_INPUT;
        o.div_time[o.ndiv] = v->days / 365.0; o.div_amount[o.ndiv] = v->dividend; o.div_rate[o.ndiv++] = v->interest;
    }
    double out[4];
    int st = tree(&o, out);
    if (st) return st;
    switch (type) {
    case THEORETICAL_VALUE: return done(out[0], result);
    case DELTA: return done(out[1], result);
    case GAMMA: return done(out[2], result);
    case THETA: return done(out[3], result);
    case VEGA: {
        double h = fmin(0.01, o.v / 2);
        double up = tree_moved(o, h, 0, &st), down = tree_moved(o, -h, 0, &st);
        return st ? st : done((up - down) / (2 * h), result);
    }
    case RHO: {
        double h = 0.0001;
        double up = tree_moved(o, 0, h, &st), down = tree_moved(o, 0, -h, &st);
        return st ? st : done((up - down) / (2 * h), result);
    }
    default: return ST_UNSUPPORTED;   /* implied volatility, intrinsic value, premium, edge */
    }
}

/* ------------------------------------------------------------------ volatilities */

/*
 * Interpolated weighted average volatility of one option: the implied volatilities of its
 * usable quotes (the flags must name the bid, the ask or both), averaged with their vegas as
 * weights, which puts the result between the bid's and the ask's volatility.
 */
int DbcAnalyzeOptVolatilityInt(const opt_analytics_t *d, double *result) {
    bs_t o;
    if (analytics_inputs(d, &o) || !result || !(d->flags & 3)) return ST_BAD_INPUT;
    double quotes[2] = { d->option_bid, d->option_ask }, sum = 0, weights = 0;
    for (int i = 0; i < 2; i++) {
        if (!(d->flags & (1 << i))) continue;
        int st = implied_vol(o, quotes[i], &o.v);
        if (st) return st;
        double vega = bs(&o, VEGA);
        sum += vega * o.v;
        weights += vega;
    }
    return weights > 0 ? done(sum / weights, result) : ST_NO_SOLUTION;
}

/*
 * Rolling average volatility of an option set: the mean of the implied volatilities of the
 * options given (each at the middle of its bid and ask, the stock at the middle of its own);
 * empty slots (strike, bid and ask zero) are passed over.
 */
int DbcAnalyzeOptVolatility(const volatility_t *d, double *result) {
    if (!d || !result || !finite_all(&d->stock_bid, 3) || d->days <= 0) return ST_BAD_INPUT;
    bs_t o = { middle(d->stock_bid, d->stock_ask), 0, d->days / 365.0, d->risk_interest, 0, 0, 0 };
    if (!(o.s > 0)) return ST_BAD_INPUT;
    double sum = 0;
    int count = 0;
    for (int i = 0; i < MAX_VOL_OPTIONS; i++) {
        const vol_opt_t *v = &d->opt[i];
        if (v->strike == 0 && v->option_bid == 0 && v->option_ask == 0) continue;
        o.k = v->strike;
        o.cp = side_of(v->put_call);
        if (!o.cp || !(o.k > 0) || !isfinite(v->option_bid) || !isfinite(v->option_ask)) return ST_BAD_INPUT;
        int st = implied_vol(o, middle(v->option_bid, v->option_ask), &o.v);
        if (st) return st;
        sum += o.v;
        count++;
    }
    return count ? done(sum / count, result) : ST_BAD_INPUT;
}
