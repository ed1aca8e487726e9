/*
 * Declares one callback that receives a list of CINUserTicket objects.
 */
package de.talraro.talraro;

import de.talraro.talraro.model.CINUserTicket;

import java.util.List;

public interface UserTicketsListener {
    void onTicketsReceivedFromCache(List<CINUserTicket> userTickets);
}
