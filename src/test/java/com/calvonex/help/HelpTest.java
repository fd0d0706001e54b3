/*
 * Checks the Help action delegate against its plugin.xml declarations, using a deep-stubbed
 * workbench window. Each run builds a fresh Help, initialises it with the window, and runs it with
 * a bare Action carrying a declared id. The browser support stub is shared, so both tests verify
 * outcomes on it.
 */
package com.calvonex.help;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import java.net.URL;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.*;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.junit.Test;
import org.w3c.dom.Element;

public class HelpTest
{
    private final IWorkbenchWindow window = mock(IWorkbenchWindow.class, RETURNS_DEEP_STUBS);
    /**
     * Deep stubs return the same mock for repeated chained calls, so this is the browser support
     * Help reaches through the window.
     */
    private final IWorkbenchBrowserSupport browser = window.getWorkbench().getBrowserSupport();

    private void run(String id)
    {
        var help = new Help();
        help.init(window);
        var action = new Action() {};
        action.setId(id);
        help.run(action);
    }

    @Test
    public void eachDeclaredItemOpensItsPage() throws Exception
    {
        var urls = Map.of("com.calvonex.help.website", "http://acme.example",
            "com.calvonex.help.support", "https://support.acme.example/GNUToolchain/");
        var actions = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(getClass().getResourceAsStream("/plugin.xml")).getElementsByTagName("action");
        // With two expected URLs, plugin.xml must declare exactly two action elements.
        assertEquals(urls.size(), actions.getLength());
        for (int i = 0; i < actions.getLength(); i++) {
            var action = (Element) actions.item(i);
            assertEquals(Help.class.getName(), action.getAttribute("class"));
            run(action.getAttribute("id"));
            // The createBrowser arguments must match Help's call exactly, or the stub yields
            // another mock and verification fails.
            verify(browser.createBrowser(IWorkbenchBrowserSupport.AS_EXTERNAL, "CalvoNex", "", ""))
                .openURL(new URL(urls.get(action.getAttribute("id"))));
        }
    }

    @Test
    public void browserFailureShowsNotAvailable() throws Exception
    {
        when(browser.createBrowser(anyInt(), any(), any(), any())).thenThrow(PartInitException.class);
        doReturn(null).when(window).getShell();
        // The static mock keeps a real dialog from opening and is undone when the try block closes
        // it.
        try (var dialog = mockStatic(MessageDialog.class)) {
            run("com.calvonex.help.website");
            verify(window).getShell();
            dialog.verify(() -> MessageDialog.openInformation(window.getShell(), "Not available", "Cannot access Acme website"));
        }
    }
}
