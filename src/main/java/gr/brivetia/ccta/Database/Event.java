/*
 * Holds one events row as seven strings that the constructor sets once; afterwards they are only
 * read through getters, because there are no setters. Values keep the text form they had in the
 * database, so dates and URLs are not parsed or checked here.
 */
package gr.brivetia.ccta.Database;

public class Event {

    private String eventTitle;
    private String eventHeaderInfo;
    private String eventStartDate;
    private String eventEndDate;
    private String eventWebsite;
    private String websiteOrganizingCommittee;
    private String venueUrl;

    /**
     * Any argument may be null, since getEvent passes columns that a replaced row left empty.
     */
    public Event(String eventTitle, String eventHeaderInfo, String eventStartDate, String eventEndDate,
                 String eventWebsite, String websiteOrganizingCommittee, String venueUrl) {
        this.eventTitle = eventTitle;
        this.eventHeaderInfo = eventHeaderInfo;
        this.eventStartDate = eventStartDate;
        this.eventEndDate = eventEndDate;
        this.eventWebsite = eventWebsite;
        this.websiteOrganizingCommittee = websiteOrganizingCommittee;
        this.venueUrl = venueUrl;
    }

    public String getEventTitle() {
        return eventTitle;
    }

    public String getEventHeaderInfo() {
        return eventHeaderInfo;
    }

    public String getEventStartDate() {
        return eventStartDate;
    }

    public String getEventEndDate() {
        return eventEndDate;
    }

    public String getEventWebsite() {
        return eventWebsite;
    }

    public String getWebsiteOrganizingCommittee() {
        return websiteOrganizingCommittee;
    }

    public String getVenueUrl() {
        return venueUrl;
    }
}
