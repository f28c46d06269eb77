/*
 * Maps short page keys to local asset HTML pages under www/dist. The htmlType argument chooses one
 * of two page sets, and the same key opens a different page depending on that choice.
 */
package com.melvalia.ess.util;

import java.util.HashMap;
import java.util.Map;

public class SelectHtmls {
   public static Map<String, String> HTMLS_MAP = new HashMap<String, String>();


    /**
     * Returns a new HashMap on each call, so changes made by one caller never reach another.
     * htmlType is only compared, never stored.
     */
    public static Map<String,String> getHtmlMap(String htmlType){
        Map<String, String> map = new HashMap<String, String>();
        // "colorful" selects the jsh pages. Any other value, including null, selects the second
        // set, because the constant's equals returns false for null.
        if("colorful".equals(htmlType)){
            // Keys keep their meaning across both sets and only the target page changes. Example:
            // jbxx opens jshBaseInfo.html here and newBaseInfo.html in the default set.
            map.put("jbxx","file:///android_asset/www/dist/jshBaseInfo.html");
            map.put("xzcx","file:///android_asset/www/dist/jshSalary.html");
            map.put("ykt","file:///android_asset/www/dist/jshOneCard.html");
            map.put("kqcx","file:///android_asset/www/dist/jshAttendance.html");
            map.put("zynl","file:///android_asset/www/dist/jshProfessional.html");
            map.put("jypx","file:///android_asset/www/dist/jshEducation.html");
            map.put("ylbx","file:///android_asset/www/dist/jshInsuranceMe.html");
            map.put("yanglaobx","file:///android_asset/www/dist/jshInsuranceEn.html");
            map.put("zfgjj","file:///android_asset/www/dist/jshHouseFund.html");
            map.put("ksbm","file:///android_asset/www/dist/jshEnrolment.html");
            map.put("srzm","file:///android_asset/www/dist/jshEarnProof.html");
            map.put("gjjzm","file:///android_asset/www/dist/jshFundProof.html");
            map.put("zzzm","file:///android_asset/www/dist/jshEnployCertify.html");
            map.put("yjfk","file:///android_asset/www/dist/jshOpinion.html");
            map.put("kkzx","file:///android_asset/www/dist/jshHealthOnline.html");
            map.put("ghjr","file:///android_asset/www/dist/jshICBC.html");
            map.put("agrf","file:///android_asset/www/dist/jshAnGangRF.html");
            map.put("zgpx","file:///android_asset/www/dist/jshTransTrain.html");
            map.put("zgpxjg","file:///android_asset/www/dist/jshTransTrainOut.html");
            map.put("pajr","file:///android_asset/www/dist/jshPingAn.html");
        }else {
            // The default set has the same twenty keys plus eight more, so a key such as mmxg
            // resolves only here and gives null from the colorful map.
            map.put("jbxx","file:///android_asset/www/dist/newBaseInfo.html");
            map.put("xzcx","file:///android_asset/www/dist/newSalaryQuery.html");
            map.put("ykt","file:///android_asset/www/dist/newOneCardThrough.html");
            map.put("kqcx","file:///android_asset/www/dist/newAttendance.html");
            map.put("zynl","file:///android_asset/www/dist/newProfessional.html");
            map.put("jypx","file:///android_asset/www/dist/newEducation.html");
            map.put("ylbx","file:///android_asset/www/dist/newDocList.html");
            map.put("yanglaobx","file:///android_asset/www/dist/newSecList.html");
            map.put("zfgjj","file:///android_asset/www/dist/newWscList.html");
            map.put("ksbm","file:///android_asset/www/dist/newEnrolment.html");
            map.put("srzm","file:///android_asset/www/dist/newCertificateIncome.html");
            map.put("gjjzm","file:///android_asset/www/dist/newProofApplication.html");
            map.put("zzzm","file:///android_asset/www/dist/newOnjob.html");
            map.put("yjfk","file:///android_asset/www/dist/feedback.html");
            map.put("kkzx","file:///android_asset/www/dist/KangKangOnline.html");
            map.put("ghjr","file:///android_asset/www/dist/ICBCFinance.html");
            map.put("agrf","file:///android_asset/www/dist/AGISService.html");
            map.put("zgpx","file:///android_asset/www/dist/trainingTrans.html");
            map.put("zgpxjg","file:///android_asset/www/dist/trainingTransResult.html");
            map.put("pajr","file:///android_asset/www/dist/newPingAn.html");
            // From here on, the keys exist only in the default set.
            map.put("grnssb","file:///android_asset/www/dist/newTaxdel.html");
            map.put("grsxsb","file:///android_asset/www/dist/newleaderUpload.html");
            map.put("zsksy","file:///android_asset/www/dist/newKnow.html");
            map.put("bbxx","file:///android_asset/www/dist/newVersion.html");
            map.put("mmxg","file:///android_asset/www/dist/newPwdEdit.html");
            map.put("bzxx","file:///android_asset/www/dist/newHelp.html");
            map.put("rzxx","file:///android_asset/www/dist/newHomeHumanResources.html");
            map.put("xggrxx","file:///android_asset/www/dist/baseInfoEdit.html");
        }
        // Looking up a key that is absent from the chosen set returns null.
        return map;
    }
}
