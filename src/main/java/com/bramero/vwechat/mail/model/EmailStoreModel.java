package com.bramero.vwechat.mail.model;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;

/**
 * The logged-in account's connected IMAP store and SMTP transport, made from the saved mail
 * settings on first use and kept until reset.
 */
public class EmailStoreModel {
    public static EmailStoreModel instance;
    private Store receiveStore;
    private Transport sendStore;

    public static synchronized EmailStoreModel getInstance() {
        if (instance == null) {
            instance = new EmailStoreModel();
        }
        return instance;
    }

    /** Closes and forgets the connections. */
    public synchronized void reset() {
        try {
            if (receiveStore != null) {
                receiveStore.close();
            }
        } catch (MessagingException ignored) {
        }
        try {
            if (sendStore != null) {
                sendStore.close();
            }
        } catch (MessagingException ignored) {
        }
        receiveStore = null;
        sendStore = null;
    }

    /** Reconnects with the current settings. */
    public void refresh() {
        reset();
    }

    /** The connected IMAP store, or null when the server can't be reached. */
    public synchronized Store getReceiveStore() throws AuthenticationFailedException {
        if (receiveStore == null || !receiveStore.isConnected()) {
            try {
                Store store = Session.getInstance(MailConfigModel.buildSessionProperties()).getStore("imap");
                store.connect(MailConfigModel.getUserName(), MailConfigModel.getPassword());
                receiveStore = store;
            } catch (AuthenticationFailedException e) {
                throw e;
            } catch (MessagingException e) {
                return null;
            }
        }
        return receiveStore;
    }

    /** The connected SMTP transport, or null when the server can't be reached. */
    public synchronized Transport getSendStore() throws AuthenticationFailedException {
        if (sendStore == null || !sendStore.isConnected()) {
            try {
                Transport transport = Session.getInstance(MailConfigModel.buildSessionProperties()).getTransport("smtp");
                transport.connect(MailConfigModel.getUserName(), MailConfigModel.getPassword());
                sendStore = transport;
            } catch (AuthenticationFailedException e) {
                throw e;
            } catch (MessagingException e) {
                return null;
            }
        }
        return sendStore;
    }
}
