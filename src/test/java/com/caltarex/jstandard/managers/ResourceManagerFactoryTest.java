/*
 * Checks how ResourceManagerFactory picks its implementation: from the configured name property,
 * from an explicit name or enum constant, and which managers each factory refuses with
 * ResourceManagerException. The name property lives in the shared ResourceConfig singleton, so
 * each test's setting is cleared afterwards and the next test starts from the default DBC factory
 * again. The refused helper passes when the call throws ResourceManagerException and fails when it
 * returns normally.
 */
package com.caltarex.jstandard.managers;

import com.caltarex.jstandard.beans.ResourceConfig;
import com.caltarex.jstandard.exception.ResourceManagerException;
import com.caltarex.jstandard.managers.dbc.DbcResourceManagerFactory;
import com.caltarex.jstandard.managers.lightweight.LightWeightResourceManagerFactory;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ResourceManagerFactoryTest {

    private static final String NAME = "jstandard.resourcemanagerfactory.name";

    @After
    public void clearSetting() {
        // Putting null back lets a later getFactory() fall back to DBC, which the first assertion
        // of theSettingChoosesTheFactoryAndDbcIsTheDefault expects whatever order the tests run
        // in.
        ResourceConfig.getInstance().setProperty(NAME, null);
    }

    @Test
    public void theSettingChoosesTheFactoryAndDbcIsTheDefault() throws Exception {
        assertTrue(ResourceManagerFactory.getFactory() instanceof DbcResourceManagerFactory);
        ResourceConfig.getInstance().setProperty(NAME, "LIGHTWEIGHT");
        assertTrue(ResourceManagerFactory.getFactory() instanceof LightWeightResourceManagerFactory);
        // A name that matches no implementation makes getFactory() throw instead of falling back
        // to DBC.
        ResourceConfig.getInstance().setProperty(NAME, "NONE");
        refused(() -> ResourceManagerFactory.getFactory());
    }

    @Test
    public void theOverrideFileOnTheClassPathWinsOverTheDefaults() {
        // src/test/resources/jstandard.properties sets 150; the default is 200.
        assertEquals(150, ResourceConfig.getInstance().getInt("jstandard.DBC.eventQueueWaitTimeout"));
    }

    @Test
    public void namesAndImplementations() throws Exception {
        assertTrue(ResourceManagerFactory.getFactory("DBC") instanceof DbcResourceManagerFactory);
        assertTrue(ResourceManagerFactory.getFactory(ResourceManagerFactory.IMPLEMENTATION.LIGHTWEIGHT) instanceof LightWeightResourceManagerFactory);
        // Names are matched case-sensitively: lowercase lightweight is refused, while LIGHTWEIGHT
        // is accepted further down.
        refused(() -> ResourceManagerFactory.getFactory("lightweight"));
        // The casts choose which overload receives the null; both overloads refuse it.
        refused(() -> ResourceManagerFactory.getFactory((String) null));
        refused(() -> ResourceManagerFactory.getFactory((ResourceManagerFactory.IMPLEMENTATION) null));
    }

    @Test
    public void eachFactoryRefusesTheManagersItHasNone() throws Exception {
        ResourceManagerFactory lightweight = ResourceManagerFactory.getFactory("LIGHTWEIGHT");
        assertNotNull(lightweight.createQuoteManager());
        assertNotNull(lightweight.createAuthenticationManager());
        refused(lightweight::createHistoryManager);
        refused(lightweight::createMarketDepthManager);
        refused(lightweight::createTickHistoryManager);
        refused(lightweight::createAnalyticsManager);
        refused(lightweight::createContentManager);
        refused(lightweight::createProxyManager);
        refused(lightweight::createNewsManager);
        // DBC refuses the authentication manager that the lightweight factory provides.
        refused(ResourceManagerFactory.getFactory("DBC")::createAuthenticationManager);
    }

    /**
     * A call that may throw checked exceptions, so both lambdas and method references like
     * createHistoryManager fit it, which a Supplier could not take.
     */
    interface Call {
        Object run() throws Exception;
    }

    private static void refused(Call call) throws Exception {
        try {
            call.run();
            // fail() throws AssertionError, which the catch below does not catch, so a call that
            // returns normally fails the test; any other exception propagates and fails it too.
            fail("expected ResourceManagerException");
        } catch (ResourceManagerException expected) {
        }
    }
}
