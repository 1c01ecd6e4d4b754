create table if not exists uf_jcl_kq_pbjg (pbdx varchar(64), bcrq varchar(10), bcxx varchar(64), rqlx varchar(8), sfxx varchar(8), pbgl varchar(64));
create table if not exists uf_jcl_kq_bcxx (id int auto_increment primary key, edsc varchar(16), bcsdxx varchar(255), sfdx varchar(8), sfkt varchar(8), zddxfz varchar(16), dxhs varchar(16));
create table if not exists uf_jcl_kq_bcxx_dt1 (mainid int, bdlx varchar(8), kssj varchar(5), jssj varchar(5), ksdk varchar(8), jsdk varchar(8), tqdkfzs varchar(8), thdkfzs varchar(8), edxss varchar(16));
create table if not exists uf_jcl_kq_jbjh_dt1 (jbry varchar(64), ksrq varchar(10), kssj varchar(5), jsrq varchar(10), jssj varchar(5), jbsc varchar(16), jbcx int);
create table if not exists uf_jcl_kq_rl (nd varchar(4), glpb varchar(64), rq varchar(10), rqlx varchar(8));
create table if not exists uf_jcl_kq_dkjl (userid varchar(64), signdate varchar(10), signtime varchar(5));
create table if not exists uf_jcl_kq_cqjg (pbdx varchar(64), bcrq varchar(10), kqxm varchar(64), sc double, primary key (pbdx, bcrq, kqxm));
