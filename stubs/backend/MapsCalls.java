/*
 * Stand-in for the app's backend (see BackendServer): the calls of maps and locations, answered
 * from the data's <locations> (data.xml) and the people's favourites:
 *  - mapPositions: the maps, categories and positions of the person's profile (the startup sync
 *    of the locations);
 *  - favourites / updateFavourites: the person's favourite positions, kept on the person;
 *  - positionActions: the actions of the profile's positions;
 *  - pcAvailability: the free PCs of the rooms, as a note per room, for the PCAVAIL service;
 *  - mapImages/<name>: a PNG drawn from the data's <image> of that name.
 */
package backend;

import static backend.BackendServer.add;
import static backend.BackendServer.checkOrg;
import static backend.BackendServer.data;
import static backend.BackendServer.text;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.dom4j.Element;

class MapsCalls {

    static void register() {
        BackendServer.register("mapPositions", MapsCalls::mapPositions);
        BackendServer.register("favourites", MapsCalls::favourites);
        BackendServer.register("updateFavourites", MapsCalls::updateFavourites);
        BackendServer.register("positionActions", MapsCalls::positionActions);
        BackendServer.register("pcAvailability", MapsCalls::pcAvailability);
        BackendServer.register("mapImages", MapsCalls::mapImage);
    }

    /**
     * mapPositionsRequest{orgCode, orgMobilePassword, personId, password, profileId} ->
     * mapPositionsResponse{locationsLastUpdated, maps: map{code, desc, img, tlLat, tlLong, brLat,
     * brLong, upd, order, hideCampusMap}..., categories: category{code, desc, img, mapCode, order,
     * realTimeData, realTimeServiceName}..., positions: position{posCode, desc, note, img, mapCode,
     * locCode, locCatDesc, locRef, latitude, longitude, order, address fields, showOnMap?}...} of
     * the profile (all empty for a profile without locations); returnStatus E for a wrong password.
     */
    static void mapPositions(BackendServer.Request request, Element body) throws BackendServer.Fault {
        checkOrg(request);
        Element person = StartCalls.signedIn(request, body);
        if (person == null) {
            return;
        }
        Element locations = locations(profileId(request, person));
        Element response = body.addElement("mapPositionsResponse");
        if (locations != null) {
            add(response, "locationsLastUpdated", locations.attributeValue("lastUpdated"));
        }
        Element maps = response.addElement("maps");
        Element categories = response.addElement("categories");
        Element positions = response.addElement("positions");
        if (locations == null) {
            return;
        }
        for (Element map : locations.elements("map")) {
            fields(map, maps.addElement("map"));
            for (Element category : map.elements("category")) {
                Element c = fields(category, categories.addElement("category"));
                add(c, "mapCode", text(map, "code"));
                for (Element position : category.elements("position")) {
                    position(position, positions);
                }
            }
        }
    }

    /**
     * favouritesRequest{personId, password, profileId} -> favouritesResponse{favourites:
     * position{...as in mapPositions}...}: the person's favourites among the profile's positions.
     */
    static void favourites(BackendServer.Request request, Element body) throws BackendServer.Fault {
        checkOrg(request);
        Element person = StartCalls.signedIn(request, body);
        if (person == null) {
            return;
        }
        Element locations = locations(profileId(request, person));
        Element list = body.addElement("favouritesResponse").addElement("favourites");
        Element kept = person.element("favourites");
        if (kept == null || locations == null) {
            return;
        }
        for (Element code : kept.elements("posCode")) {
            Element position = position(locations, code.getText().trim());
            if (position != null) {
                position(position, list);
            }
        }
    }

    /**
     * updateFavouritesRequest{personId, password, profileId, favourites: posCode...} -> the
     * person's favourites replaced by these -> updateFavouritesResponse{favouritesLastUpdated,
     * favourites: posCode...}; a position the profile doesn't have is a Fault.
     */
    static void updateFavourites(BackendServer.Request request, Element body) throws BackendServer.Fault {
        checkOrg(request);
        Element person = StartCalls.signedIn(request, body);
        if (person == null) {
            return;
        }
        Element locations = locations(profileId(request, person));
        Element sent = request.root.element("favourites");
        List<String> codes = new ArrayList<>();
        for (Element code : sent == null ? new ArrayList<Element>() : sent.elements("posCode")) {
            String posCode = code.getText().trim();
            if (locations == null || position(locations, posCode) == null) {
                throw new BackendServer.Fault("Unknown position " + posCode);
            }
            if (!codes.contains(posCode)) {
                codes.add(posCode);
            }
        }
        if (person.element("favourites") != null) {
            person.remove(person.element("favourites"));
        }
        // the time goes with the startup data, so the person's other devices fetch them again
        Element kept = person.addElement("favourites").addAttribute("lastUpdated", OffsetDateTime.now(ZoneOffset.UTC).withNano(0).toString());
        for (String code : codes) {
            add(kept, "posCode", code);
        }
        Element response = body.addElement("updateFavouritesResponse");
        add(response, "favouritesLastUpdated", kept.attributeValue("lastUpdated"));
        response.add(kept.createCopy());
    }

    /**
     * positionActionRequest{personId, password, profileId, positionActionLastUpdated, full} ->
     * positionActionResponse{positionActionLastUpdated, positionActions: paitem{positionCode,
     * locRef, description, url, image, displayDes, displayImg, position{desc, img}}...}: the
     * actions of the profile's positions, all of them when full is Y or the app's timestamp is
     * older than the locations', otherwise none.
     */
    static void positionActions(BackendServer.Request request, Element body) throws BackendServer.Fault {
        checkOrg(request);
        Element person = StartCalls.signedIn(request, body);
        if (person == null) {
            return;
        }
        Element locations = locations(profileId(request, person));
        Element response = body.addElement("positionActionResponse");
        Element list = response.addElement("positionActions");
        if (locations == null) {
            return;
        }
        add(response, "positionActionLastUpdated", locations.attributeValue("lastUpdated"));
        if (!"Y".equals(request.field("full"))
                && !StartCalls.newer(locations.attributeValue("lastUpdated"), request.field("positionActionLastUpdated"))) {
            return;
        }
        for (Element map : locations.elements("map")) {
            for (Element category : map.elements("category")) {
                for (Element position : category.elements("position")) {
                    for (Element action : position.elements("action")) {
                        Element item = list.addElement("paitem");
                        add(item, "positionCode", text(position, "posCode"));
                        add(item, "locRef", text(position, "locRef"));
                        add(item, "description", text(action, "description"));
                        add(item, "url", text(action, "url"));
                        add(item, "image", text(position, "img"));
                        add(item, "displayDes", "Y");
                        add(item, "displayImg", "N");
                        Element where = item.addElement("position");
                        add(where, "desc", text(position, "desc"));
                        add(where, "img", text(position, "img"));
                    }
                }
            }
        }
    }

    /**
     * pcAvailability{orgCode} with Basic auth of the service -> pcAvailabilityResponse{locations:
     * location{locRef, note}...}: per room, "N of M PCs free" or "No PCs free"; a Fault for other
     * credentials.
     */
    static void pcAvailability(BackendServer.Request request, Element body) throws BackendServer.Fault {
        checkOrg(request);
        Element rooms = null;
        for (Element locations : data().elements("locations")) {
            Element pcs = locations.element("pcAvailability");
            if (pcs != null && (pcs.attributeValue("authUser") + ":" + pcs.attributeValue("authPass")).equals(request.basicAuth())) {
                rooms = pcs;
            }
        }
        if (rooms == null) {
            throw new BackendServer.Fault("Not authorised");
        }
        Element list = body.addElement("pcAvailabilityResponse").addElement("locations");
        for (Element room : rooms.elements("room")) {
            int free = Integer.parseInt(room.attributeValue("total")) - Integer.parseInt(room.attributeValue("inUse"));
            Element location = list.addElement("location");
            add(location, "locRef", room.attributeValue("locRef"));
            add(location, "note", free > 0 ? free + " of " + room.attributeValue("total") + " PCs free" : "No PCs free");
        }
    }

    /** GET mapImages/<name>: a PNG of the data's <image> of that name, filled with its colour; otherwise a Fault. */
    static void mapImage(BackendServer.Request request, Element body) throws BackendServer.Fault {
        String path = request.exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        for (Element locations : data().elements("locations")) {
            for (Element image : locations.elements("image")) {
                if (image.attributeValue("name").equals(name)) {
                    png(request, image);
                    return;
                }
            }
        }
        throw new BackendServer.Fault("No image " + name);
    }

    /** Answers with a PNG of the data's <image> (width, height), filled with its colour. */
    static void png(BackendServer.Request request, Element image) throws BackendServer.Fault {
        BufferedImage png = new BufferedImage(Integer.parseInt(image.attributeValue("width")),
                Integer.parseInt(image.attributeValue("height")), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = png.createGraphics();
        g.setColor(Color.decode(image.attributeValue("colour")));
        g.fillRect(0, 0, png.getWidth(), png.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(png, "png", out);
        } catch (IOException e) {
            throw new BackendServer.Fault("Image not drawn: " + e.getMessage());
        }
        request.file = out.toByteArray();
        request.fileType = "image/png";
    }

    static String profileId(BackendServer.Request request, Element person) {
        String profileId = request.field("profileId");
        return profileId != null && !profileId.isEmpty() ? profileId : text(person, "profileId");
    }

    /** The data's locations of this profile, or null. */
    static Element locations(String profileId) {
        for (Element locations : data().elements("locations")) {
            if (List.of(locations.attributeValue("profiles").split(" ")).contains(profileId)) {
                return locations;
            }
        }
        return null;
    }

    /** The position with this posCode among the locations, or null. */
    static Element position(Element locations, String posCode) {
        for (Element map : locations.elements("map")) {
            for (Element category : map.elements("category")) {
                for (Element position : category.elements("position")) {
                    if (posCode.equals(text(position, "posCode"))) {
                        return position;
                    }
                }
            }
        }
        return null;
    }

    /** Adds the position under parent with its own fields and its map's and category's codes. */
    static Element position(Element position, Element parent) {
        Element category = position.getParent();
        Element p = fields(position, parent.addElement("position"));
        add(p, "mapCode", text(category.getParent(), "code"));
        add(p, "locCode", text(category, "code"));
        add(p, "locCatDesc", text(category, "desc"));
        return p;
    }

    /** Copies the element's own fields (its children without children of their own) into out. */
    static Element fields(Element source, Element out) {
        for (Element field : source.elements()) {
            if (field.elements().isEmpty()) {
                BackendServer.copy(field, out);
            }
        }
        return out;
    }
}
