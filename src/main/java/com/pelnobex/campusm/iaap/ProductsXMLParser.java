/*
 * Walks an already-parsed XML tree of HashMaps and ArrayLists and builds one ProductsDataModel per
 * product instance. With two or more top-level elements, each HashMap element is a product with a
 * name and instances. With one element, that element's product key holds such a product. Each
 * instance gives an id, parsed to an int, plus config and enabled, and the product's name is
 * copied onto it.
 */
package com.pelnobex.campusm.iaap;

import java.util.ArrayList;
import java.util.HashMap;

import com.pelnobex.campusm.util.CodeHelpers;

public class ProductsXMLParser {
    public ProductsXMLParser(ArrayList<Object> items) {
        this.items = items;
    }

    /**
     * Raw list from the caller, and each element must be a HashMap or an ArrayList.
     */
    ArrayList items;

    /**
     * Builds the list of product instances from the parsed product maps.
     *
     * @return the products, or null if there are none or parsing failed.
     */
    public ArrayList<ProductsDataModel> getListOfProducts() {
        // Stays null until the first product is added, so callers get null rather than an empty
        // list when nothing is found.
        ArrayList<ProductsDataModel> listOfProducts = null;
        try {
            ProductsDataModel product = null;
            if (items != null) {
                // Any top-level element that is neither a HashMap nor an ArrayList stops parsing
                // and returns null at once.
                ArrayList<Object> mainList = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i) instanceof HashMap)
                        mainList.add((HashMap) items.get(i));
                    else if (items.get(i) instanceof ArrayList)
                        mainList.add((ArrayList) items.get(i));
                    else
                        return listOfProducts;
                }
                // ArrayList elements are kept in mainList but skipped here; only HashMap elements
                // become products.
                if (mainList.size() > 1) {                  //Parsing of XML  here
                    for (int mainListIndex = 0; mainListIndex < mainList.size(); mainListIndex++) {
                        if (mainList.get(mainListIndex) instanceof HashMap) {
                            HashMap<String, Object> hashMap = (HashMap<String, Object>) mainList.get(mainListIndex);
                            // Copied as is onto each instance, and it is null if the product map
                            // has no name.
                            String pName = (String) hashMap.get("name");
                            ArrayList<Object> instanceArrayList = new ArrayList<Object>();

                            // instances may be one map or a list. A single map is wrapped as a
                            // one-item list, so the size checks below treat both shapes alike.
                            if (hashMap.get("instances") != null) {
                                if (hashMap.get("instances") instanceof HashMap) {
                                    instanceArrayList.add((HashMap<String, Object>) hashMap.get("instances"));
                                } else if (hashMap.get("instances") instanceof ArrayList) {
                                    instanceArrayList = (ArrayList<Object>) hashMap.get("instances");
                                }
                            }
                            if (instanceArrayList != null) {
                                // With two or more entries, each list element is itself an
                                // instance map holding id, config and enabled.
                                if (instanceArrayList.size() > 1) {
                                    for (int innerListIndex = 0; innerListIndex < instanceArrayList.size(); innerListIndex++){
                                        HashMap<String, Object> innerListHashMap = (HashMap<String, Object>)instanceArrayList.get(innerListIndex);
                                        product = new ProductsDataModel();
                                        // A missing or non-numeric id throws and ends the whole
                                        // parse in the catch, which returns the products built so
                                        // far.
                                        product.setProductInstanceId(Integer.parseInt((String) innerListHashMap.get("id")));
                                        product.setProductName(pName);
                                        product.setProductConfig((String)innerListHashMap.get("config"));
                                        // enabled is stored as the raw string from the XML.
                                        product.setIsproductEnabled((String)innerListHashMap.get("enabled"));
                                        if (listOfProducts == null) {
                                            listOfProducts = new ArrayList<ProductsDataModel>();
                                            listOfProducts.add(product);
                                        } else {
                                            listOfProducts.add(product);
                                        }
                                    }
                                } else if (instanceArrayList.size() == 1) {
                                    // With exactly one instance, the instances map is read again
                                    // and its instance key holds the fields. For example,
                                    // instances, then instance, then id "5" gives instance id 5.
                                    HashMap<String, Object> innerHashMap = (HashMap<String, Object>) ((HashMap<String, Object>) hashMap.get("instances"));
                                    innerHashMap = (HashMap<String, Object>)innerHashMap.get("instance");
                                    product = new ProductsDataModel();
                                    product.setProductInstanceId(Integer.parseInt((String) innerHashMap.get("id")));
                                    product.setProductName(pName);
                                    product.setProductConfig((String)innerHashMap.get("config"));
                                    product.setIsproductEnabled((String)innerHashMap.get("enabled"));
                                    if (listOfProducts == null) {
                                        listOfProducts = new ArrayList<ProductsDataModel>();
                                        listOfProducts.add(product);
                                    } else {
                                        listOfProducts.add(product);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // With one element, it must be a HashMap with a product key. An empty mainList
                    // makes get(0) throw, so the method returns null.
                    HashMap<String, Object> tempPos = (HashMap<String, Object>) ((HashMap) mainList.get(0)).get("product");

                    ArrayList<Object> innerArrayList = new ArrayList<Object>();
                    if (tempPos.get("instances") != null) {
                        if (tempPos.get("instances") instanceof HashMap) {
                            innerArrayList.add((HashMap<String, Object>) tempPos.get("instances"));
                        } else if (tempPos.get("instances") instanceof ArrayList) {
                            innerArrayList = (ArrayList<Object>) tempPos.get("instances");
                        }
                    }
                    if (innerArrayList != null) {
                        // Same two instance shapes as in the multi-product branch above.
                        if (innerArrayList.size() > 1) {
                            for (int innerListIndex = 0; innerListIndex < innerArrayList.size(); innerListIndex++){
                                HashMap<String, Object> innerListHashMap = (HashMap<String, Object>)innerArrayList.get(innerListIndex);
                                product = new ProductsDataModel();
                                product.setProductInstanceId(Integer.parseInt((String) innerListHashMap.get("id")));
                                // Every instance takes the name stored on the product map.
                                product.setProductName((String) tempPos.get("name"));
                                product.setProductConfig((String)innerListHashMap.get("config"));
                                product.setIsproductEnabled((String)innerListHashMap.get("enabled"));
                                if (listOfProducts == null) {
                                    listOfProducts = new ArrayList<ProductsDataModel>();
                                    listOfProducts.add(product);
                                } else {
                                    listOfProducts.add(product);
                                }
                            }
                        } else if (innerArrayList.size() == 1) {
                            // As in the branch above, the fields sit under the instance key of the
                            // instances map.
                            HashMap<String, Object> innerHashMap = (HashMap<String, Object>) ((HashMap<String, Object>) tempPos.get("instances"));
                            innerHashMap = (HashMap<String, Object>)innerHashMap.get("instance");
                            product = new ProductsDataModel();
                            product.setProductInstanceId(Integer.parseInt((String) innerHashMap.get("id")));
                            product.setProductName((String) tempPos.get("name"));
                            product.setProductConfig((String)innerHashMap.get("config"));
                            product.setIsproductEnabled((String)innerHashMap.get("enabled"));
                            // Nothing has been added on this path, so the list is created
                            // directly.
                            listOfProducts = new ArrayList<ProductsDataModel>();
                            listOfProducts.add(product);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Logs the failure, and the return below still hands back whatever was built before
            // it.
            CodeHelpers.logError(ex, new StringBuilder(""), "ProductsXMLParser : getListOfProducts : ");
        }
        return listOfProducts;
    }

}
