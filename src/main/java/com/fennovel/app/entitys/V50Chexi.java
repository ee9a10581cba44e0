package com.fennovel.app.entitys;

import java.util.List;

/**
 * Instructions of a type with their parameters; paramVals is a ";"-joined list of choices.
 */
public class V50Chexi {

    /**
     * One entry per instruction, each holding its own parameter list.
     */
    private List<InstructionAndParamsBean> instructionAndParams;

    public List<InstructionAndParamsBean> getInstructionAndParams() {
        return instructionAndParams;
    }

    public static class InstructionAndParamsBean {
        private List<ParamListBean> paramList;

        public List<ParamListBean> getParamList() {
            return paramList;
        }

        public static class ParamListBean {
            /**
             * Split on ";" for the choices: "1;2;3" gives three, and an empty string gives one
             * empty choice.
             */
            private String paramVals;

            public String getParamVals() {
                return paramVals;
            }
        }
    }
}
