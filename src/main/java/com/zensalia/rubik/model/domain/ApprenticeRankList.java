/*
 * Holds a ranking list in which each entry carries a nickname, a gold number and a rank.
 */
package com.zensalia.rubik.model.domain;

import java.util.List;

public class ApprenticeRankList {

    public List<ApprenticeRank> prentice_rank_lists;

    public class ApprenticeRank{
        public String nick_name;
        public int gold_number;
        public int rank;
    }
}
