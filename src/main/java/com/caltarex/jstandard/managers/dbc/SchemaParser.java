/*
 * Parses JSON schema text with Jackson into a list of SchemaElements taken from the "Values"
 * array, which callers iterate in order. Named entries under "Structures" are parsed first into
 * lists, so a Values entry whose type names a structure becomes a composite holding that list. An
 * optional "Status" object picks the byte order. While parsing, the parser sums the top-level
 * lengths and reports -1 when any of them is variable length. The constructor and setSchema both
 * run parseSchema and throw when it reports failure.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.flex.FlexData;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SchemaParser implements Iterable<SchemaElement> {

    private static final Log log = LogFactory.getLog(SchemaParser.class);

    /**
     * Deepest composite nesting that checkNestedDepth accepts; the element being checked counts as
     * level 1.
     */
    private static final int MAX_NESTED_LEVEL = 15;

    private static final String NAME = "name";
    private static final String TYPE = "type";
    private static final String LENGTH = "length";
    private static final String STATUS = "Status";
    private static final String BYTE_ORDER = "ByteOrder";
    private static final String STRUCTURES = "Structures";
    private static final String VALUES = "Values";
    private static final String BYTEORDER_BE = "BE";

    private String jsonSchema;
    /**
     * Stays little-endian unless Status.ByteOrder is exactly "BE".
     */
    private ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;
    /**
     * Sum of the top-level Values lengths, or -1 once any of them is variable length.
     */
    private int totalLength = 0;
    private boolean variableLength = false;
    private List<SchemaElement> elementList = new ArrayList<SchemaElement>();
    /**
     * Maps a structure name to its parsed members. It is filled before Values are read so that a
     * Values type can name a structure.
     */
    private Map<String, List<SchemaElement>> structuresMap = new HashMap<String, List<SchemaElement>>();

    /**
     * Parses at once, so a constructed parser always holds a successfully parsed schema.
     */
    SchemaParser(String jsonSchema) throws Exception {
        this.jsonSchema = jsonSchema;
        if (!parseSchema()) {
            throw new Exception("Failed to parse the schema");
        }
    }

    public String getSchema() {
        return jsonSchema;
    }

    /**
     * Reparses only when the text differs. State is reset first so that old elements and lengths
     * do not mix with the new ones; byteOrder is not reset, so a new schema without Status keeps
     * the previous order.
     */
    public void setSchema(String jsonSchema) throws Exception {
        if (!this.jsonSchema.equals(jsonSchema)) {
            this.jsonSchema = jsonSchema;
            elementList.clear();
            structuresMap.clear();
            totalLength = 0;
            variableLength = false;
            if (!parseSchema()) {
                throw new Exception("Failed to parse the schema");
            }
        }
    }

    public int getLength() {
        return totalLength;
    }

    public ByteOrder getByteOrder() {
        return byteOrder;
    }

    @Override
    public Iterator<SchemaElement> iterator() {
        if (elementList != null) {
            return elementList.iterator();
        }
        return null;
    }


    protected boolean parseSchema() {
        ObjectMapper mapper = new ObjectMapper();

        try {
            JsonNode rootNode = mapper.readTree(jsonSchema);

            JsonNode structuresNode = null;
            if (rootNode.has(STATUS)) {
                JsonNode statusNode = rootNode.get(STATUS);
                // A Status object without ByteOrder makes get return null, and the call on it
                // throws here; the catch below turns that into a failed parse.
                if (BYTEORDER_BE.equals(statusNode.get(BYTE_ORDER).asText())) {
                    byteOrder = ByteOrder.BIG_ENDIAN;
                } else {
                    byteOrder = ByteOrder.LITTLE_ENDIAN;
                }
            }

            if (rootNode.has(STRUCTURES)) {
                structuresNode = rootNode.get(STRUCTURES);
                Iterator<Map.Entry<String, JsonNode>> structuresIterator = structuresNode.fields();
                while (structuresIterator.hasNext()) {
                    Map.Entry<String, JsonNode> entry = structuresIterator.next();
                    String structureName = entry.getKey();
                    // This local list shadows the field and collects only this structure's
                    // members.
                    List<SchemaElement> elementList = new ArrayList<SchemaElement>();
                    // Registered before its members are parsed, so a member may refer to this
                    // structure or to any structure registered earlier.
                    structuresMap.put(structureName, elementList);

                    JsonNode structureNode = entry.getValue();
                    for (JsonNode node : structureNode) {
                        SchemaElement element = parseNode(node);
                        // Invalid members are logged by parseNode and dropped while the structure
                        // still parses, unlike Values entries below.
                        if (element != null) {
                            elementList.add(element);
                        }
                    }
                }
            }

            JsonNode valuesNode = rootNode.get(VALUES);
            if (valuesNode == null) {
                log.error("no Values were found in the Schema: " + jsonSchema.toString());
                return false;
            }

            for (JsonNode node : valuesNode) {
                SchemaElement element = parseNode(node);
                if (element != null) {
                    elementList.add(element);
                    // Example: lengths 4, 2 and -1 leave a running sum of 5, but variableLength
                    // then forces the total to -1 after the loop.
                    totalLength += element.getLength();
                    if (element.getLength() == -1) {
                        variableLength = true;
                    }
                } else {
                    // One invalid top-level entry fails the whole schema.
                    return false;
                }
            }
        } catch (Exception e) {
            log.error("failed to parse JSON schema: " + e.getLocalizedMessage());
            return false;
        }

        if (variableLength) {
            totalLength = -1;
        }

        return true;
    }

    private SchemaElement parseNode(JsonNode node) {
        SchemaElement element = null;
        String name = null;
        String rawType = null;
        // -999 is only a placeholder; every path that builds an element overwrites it first.
        int length = -999;
        if (node.has(NAME)) {
            name = node.get(NAME).asText();
            if (StringUtils.isBlank(name)) {
                log.error("Malformed schema, name is blank in node:" + node.toString());
                return null;
            }

            if (node.has(TYPE)) {
                // textValue is null for a non-string type, and isBlank treats that the same as a
                // blank one.
                rawType = node.get(TYPE).textValue();
                if (StringUtils.isBlank(rawType)) {
                    log.error("Malformed schema, type is blank in node:" + node.toString());
                    return null;
                }

                if (node.has(LENGTH)) {
                    JsonNode lengthNode = node.get(LENGTH);
                    // Length may be a JSON integer or a numeric string. Other forms, such as a
                    // decimal, give a null string and parseInt throws; parseSchema catches that as
                    // a failed parse.
                    if (lengthNode.isInt()) {
                        length = lengthNode.intValue();
                    } else {
                        String lengthString = node.get(LENGTH).textValue();
                        length = Integer.parseInt(lengthString);
                    }

                    // -1 is allowed and marks a variable-length field; anything lower is rejected.
                    if (length < -1) {
                        log.error("Malformed schema, length value is negative in node:" + node.toString());
                        return null;
                    }

                    // Built-in types win; only an unknown type name is looked up among the
                    // structures.
                    FlexData.DATATYPE type = FlexData.DATATYPE.findType(rawType);
                    if (type == FlexData.DATATYPE.UNKNOWN) {
                        List<SchemaElement> elementList = structuresMap.get(rawType);
                        if (elementList != null) {
                            type = FlexData.DATATYPE.COMPOSITE;
                            element = new SchemaElement(name, elementList, rawType, length);
                            // The composite is kept only if its nesting passes the depth and
                            // length rules.
                            if (checkNestedDepth(element, 0)) {
                                return element;
                            } else {
                                return null;
                            }
                        }
                    }

                    // Reached for known types and for unknown names that match no structure, which
                    // keep the UNKNOWN type.
                    element = new SchemaElement(name, type, rawType, length);
                } else {
                    log.error("Malformed schema, length is missing in node:" + node.toString());
                    return null;
                }
            } else {
                log.error("Malformed schema, type is missing in node:" + node.toString());
                return null;
            }
        } else {
            log.error("Malformed schema, name is missing in node:" + node.toString());
            return null;
        }

        return element;
    }

    /**
     * Walks the child tree depth-first. currentLevel counts the levels above this element, so the
     * first call passes 0 and this element becomes level 1.
     */
    private boolean checkNestedDepth(SchemaElement schemaElement, int currentLevel) {
        if (++currentLevel > MAX_NESTED_LEVEL) {
            log.error("Maximum nested level (" + MAX_NESTED_LEVEL + ") reached while parsing schema. schema=" + jsonSchema);
            return false;
        }

        // Non-composites and empty composites are leaves and pass.
        if (schemaElement.isIterable()) {
            for (SchemaElement nestedSchemaElement : schemaElement) {
                // A variable-length child is allowed only inside a parent whose own length is -1;
                // for example, a parent of length 8 holding a -1 child fails.
                if (nestedSchemaElement.getLength() == -1 && schemaElement.getLength() != -1) {
                    log.error("Invalid length specified for nested schema element containing variable length field");
                    return false;
                } else {
                    if (!checkNestedDepth(nestedSchemaElement, currentLevel)) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

}
