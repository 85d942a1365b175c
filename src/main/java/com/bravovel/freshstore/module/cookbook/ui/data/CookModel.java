/*
 * Holds the parsed response for one cookbook entry: returnCode and message, plus a DataInfo with
 * the recipe's text fields, its cooking steps and related products. Every value is a public field,
 * and most numbers and flags are stored as strings. The nested classes are inner rather than
 * static, so each instance holds a reference to its CookModel. That outer object is serialized
 * along with it, which is why CookModel must stay Serializable too.
 */
package com.bravovel.freshstore.module.cookbook.ui.data;

import java.io.Serializable;
import java.util.List;

public class CookModel implements Serializable {

    public String returnCode;
    public String message;
    public DataInfo dataInfo;

    public class DataInfo implements Serializable {

        public String id;
        public String name;
        public String weights;
        public String productionTime;
        public String coverPicture;
        public String coverThumPicture;
        public String cookingVideo;
        public String description;
        public String status;
        public String collectionStatus;
        public String collectionNum;
        public String primaryName;
        public String primaryId;
        public String secondaryName;
        public String secondaryId;
        public String createBy;
        public String updateTime;
        public String sellingPoint;
        public String steps;
        public String proNames;
        public String coverVideo;
        /**
         * Steps come as a list; stepSort holds each step's position as a string, so any ordering
         * by it must parse the value first.
         */
        public List<CookStepDTOS> cookStepDTOS;
        public List<ProductCategoryDTOS> productCategoryDTOS;
        public List<CookBookProDTOS> cookBookProDTOS;
        public List<CookBookSecondaryDTOS> cookBookSecondaryDTOS;
    }

    public class CookStepDTOS implements Serializable {

        public String id;
        public String cookBookId;
        public String stepSort;
        public String stepContent;
        public String stepPicture;
    }

    public class ProductCategoryDTOS implements Serializable {

        public String id;
        /**
         * Float price fields kept beside the string marketPrice and sellPrice below; nothing in
         * this class converts one into the other.
         */
        public float marketPriceCovert;
        public float sellPriceCovert;
        public String name;
        public String description;
        public String code;
        public String status;
        public String marketPrice;
        public String sellPrice;
        public String sellPoint;
        public String tagName;
        public String amount;
        public String firstAppCategoryId;
        public String firstAppCategoryName;
        public String secondAppCategoryId;
        public String secondAppCategoryName;
        public String sellNumber;
        public String isPresell;
        public String field20;
        public String onShelfStatus;
        public String columnName;
        public String coverImage;
        public String field18;
        public String tagImg;
        public List<String> productLabels;
    }

    /**
     * Declares no fields, so any list of these holds only empty objects in this model.
     */
    public class CookBookProDTOS implements Serializable {

    }

    /**
     * Also has no fields; the cookBookSecondaryDTOS list carries no values here.
     */
    public class CookBookSecondaryDTOS implements Serializable {

    }
}
